/*
 * Plain holder of one history entry's type, date and coin count.
 */
package mego.auth.history;

public class HistoryData {
	public String type;
	public long date;
	public int coins;
	
	
}
