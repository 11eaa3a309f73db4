package mego.auth.history;

import android.content.Context;

/**
 * 
 * This class used for to create a instance pattern and which is used to
 * configure style parameter
 */
public class HistoryStyle {
	private static HistoryStyle historyStyle = null;
	private String dateformat;
	private int in_animation;
	private int out_animation;
	private String headercolor;

	private HistoryStyle() {

	}

	/**
	 * Created lazily on first use. The lock keeps two threads from creating separate instances at
	 * the same time.
	 */
	public static HistoryStyle getInstance() {
		if (historyStyle == null) {
			synchronized (HistoryStyle.class) {
				if (historyStyle == null)
					historyStyle = new HistoryStyle();
			}
		}
		return historyStyle;
	}

	/**
	 * This will set the In Animation
	 * 
	 * @param anim
	 *            animation resourceID
	 */
	public void setInAnimation(int anim) {
		this.in_animation = anim;
		System.out.println("<<<checking HistoryStyle.setInAnimation() "+anim+" "+in_animation);
	}

	/**
	 * This will set the Out Animation
	 * 
	 * @param anim
	 *            animation resourceID
	 */
	public void setOutAnimation(int anim) {
		this.out_animation = anim;
		System.out.println("<<<checking HistoryStyle.setOutAnimation() "+anim+" "+out_animation);
	}

	/**
	 * This will set the Header Color
	 * 
	 * @param color
	 *            string resourceID holding the color
	 */
	public void setHeaderColor(Context context, int color) {
		// The resource is resolved to its string now. Later changes to the resource are not seen,
		// and the string must be one Color.parseColor accepts, e.g. "#RRGGBB".
		this.headercolor = context.getResources().getString(color);
		System.out.println("<<<checking HistoryStyle.setHeaderColor() "+color+" "+context+" "+headercolor);
	}
	
	/**
	 * This will set the Header Color
	 * 
	 * @param color
	 *            color string
	 */
	public void setHeaderColor(String color) {
		// A value Color.parseColor rejects is ignored by the activity, and the default header
		// colours stay.
		this.headercolor = color;
		System.out.println("<<<checking HistoryStyle.setHeaderColor() "+color+" "+headercolor);
	}

	/**
	 * This will set the Date format
	 * 
	 * @param format
	 *            the date format
	 */
	public void setDateFormat(String format) {
		this.dateformat = format;
		System.out.println("<<<checking HistoryStyle.setDateFormat() "+format+" "+dateformat);
	}

	public int getInAnimation() {
		return in_animation;
	}
	
	public int getOutAnimation() {
		return out_animation;
	}
	
	public String getHeaderColor() {
		return headercolor;
	}
	
	public String getDateFormat() {
		return dateformat;
	}

}
