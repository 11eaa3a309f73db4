package mego.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mego.auth.history.HistoryStyle;

@SuppressWarnings("unused")
public class AuthUtility {
	public static final int TYPE_EARN = 1;
	public static final int TYPE_REDEEM = 2;
	public static final int TYPE_EARNREDEEM = 3;
	public static final String ACTION_TYPE_INSTALL = "install";
	public static final String ACTION_TYPE_SHARE = "onewayShare";
	public static final String ACTION_TYPE_SHARE_TWO = "twowayShare";

	public static final String EARN_HISTORY_MEWARD = "meward";
	public static final String EARN_HISTORY_EARN = "earn";
	public static final String EARN_HISTORY_INAPP = "inapp";
	public static final String EARN_HISTORY_GIFT = "gift";
	public static final String REDEEM_HISTORY_COINS = "coins";
	public static final String REDEEM_HISTORY_INAPP = "mewards_inapp";
	public static final String REDEEM_HISTORY_GIFT = "gift";

	/**
	 * Returns "NA" when any step throws, including a missing Wi-Fi service. After the read, Wi-Fi
	 * is left as the user had it.
	 */
	public static String getMacAddrMobileData(Context context) {
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean wasEnabled = wm.isWifiEnabled();
			wm.setWifiEnabled(true);
			WifiInfo wInfo = wm.getConnectionInfo();
			String macad = wInfo.getMacAddress();
			if (!wasEnabled)
				wm.setWifiEnabled(false);
			return macad;
		} catch (Exception e) {
			System.out.println("<<<checking " + e.toString());

		}
		return "NA";

	}

	/**
	 * For mobile networks the result is "3g" (HSDPA, UMTS, HSPA), "4g" (HSPAP, LTE), "gprs" or
	 * "edge 2g". Any other mobile subtype falls through to "2g". Other networks return their
	 * lowercased type name, such as "wifi".
	 * With no active or connecting network the result is "NA".
	 */
	public static String getConnectionType(Context mContext){

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
						|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA)
					return "3g";
				else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
					return "4g";
				else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)
					return "gprs";
				else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) 
					return "edge 2g";
				else 
					return "2g";
			} else {
				return netInfo.getTypeName().toLowerCase(Locale.getDefault());
			}

		} else {
			return "NA";
		}
	}
	/**
	 * A style format is used only when it is longer than 2 characters; otherwise "dd/MM/yy" is
	 * used. Output uses the default time zone. For example, 0 in UTC gives "01/01/70".
	 */
	public static String getDate(long milliSeconds){

		String dateFormat = "dd/MM/yy";
		if(HistoryStyle.getInstance().getDateFormat() != null && 
				HistoryStyle.getInstance().getDateFormat().length() > 2){
			dateFormat =  HistoryStyle.getInstance().getDateFormat();
		}

		// Create a DateFormatter object for displaying date in specified format.
		try{
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

			// Create a calendar object that will convert the date and time value in milliseconds to date. 
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);
			return formatter.format(calendar.getTime());
		}
		catch(Exception e){
			return "";
		}
	}
}
