/*
 * One redeemed entry, filled from the "used" JSON array and shown by AppAdaptor.
 */
package mego.auth.history;

public class RedeemDataDetail implements AppListData {

	public String title;
	public String box_id;
	public String coins;
	public String box_image;
	public long timestamp;
	public String history_type;	
}
