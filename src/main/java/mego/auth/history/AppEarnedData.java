/*
 * One earned-history entry, filled field by field from JSON in AppHistoryActivity and read by
 * AppAdaptor through getters that rename the fields.
 */
package mego.auth.history;

public final class AppEarnedData implements AppListData {
	
	
	private static final String CONTENT_TYPE_TEXT_ICON="TextIcon";
	public String title;
	public String contenttype=CONTENT_TYPE_TEXT_ICON;
	public String icon;
	public long datetime;
	public String type;
	public int coins;
	public String history_type;
	
	public String getTitle() {
		return title;
	}

	public String getContenttype() {
		return contenttype;
	}
	
	/**
	 * Returns the icon field, which is the image URL that the adaptor loads for meward rows.
	 */
	public String getImageurl() {
		return icon;
	}
	
	public long getSubtitle() {
		return datetime;
	}
	
	public String getCreditpoint() {
		return String.valueOf(coins);
	}

	public String getActiontype() {
		return type;
	}
	

}
