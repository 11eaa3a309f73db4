/*
 * Wraps one private SharedPreferences file that holds the user's meward id, token, coins, install
 * date, history data, registration flag and per-module keys. Every setter writes synchronously
 * with commit, and every string getter returns an empty string when the key is missing. Setting
 * the token also notifies the AuthMewardUpdater listeners with the stored id, so the id must be
 * stored first for listeners to receive it. isEarnEnabled and getPageType decide which pages apply
 * by checking which module keys hold values longer than two characters.
 */
package mego.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressWarnings("unused")
public class AuthorisedPreference {
	/**
	 * Every method opens the preferences file by this name, so changing it stops earlier stored
	 * values from being read.
	 */
	private String PREFRENCENAME="prefrence";
	public final static String MEWARD_KEY="mewardkey";
	public static final String TOKEN_KEY = "tokenkey";
	public static final String USER_COINS = "usercoins";
	public static final String INSTALLED_DATE = "installeddate";
	public static final String UNIFIED_KEY="unifiedkey";
	public static final String UNIFIEDVERSION_KEY="unifiedversionkey";
	public static final String MegoCoin_KEY="megocoinkey";
	public static final String MegoPro_KEY="megoprokey";
	public static final String MegoPublish_KEY="megopublishkey";
	public static final String MegoShop_KEY="megoshopkey";
	public static final String MegoUser_KEY="megouserkey";
	public static final String MegoRewardsINAPP_KEY="megorewardsinappkey";
	public static final String MegoRewardsCP_KEY="megorewardscpkey";
	public static final String MegoPush_KEY="megopushkey";
	public static final String MegoChat_KEY="megochatkey";
	public static final String MegoEngage_KEY="megoengagekey";
	public static final String MegoBase_KEY="megobasekey";
	public static final String MegoEvent_KEY="megoeventkey";
	public static final String MegoHelper_KEY="megohelperkey";

	/**
	 * No dedicated accessor exists for these version keys in this class, so callers read and write
	 * them through getString and setString.
	 */
	public static final String MegoCoinVersion_KEY="megocoinversionkey";
	public static final String MegoProVersion_KEY="megoproversionkey";
	public static final String MegoPublishVersion_KEY="megopublishversionkey";
	public static final String MegoShopVersion_KEY="megoshopversionkey";
	public static final String MegoUserVersion_KEY="megouserversionkey";
	public static final String MegoRewardsINAPPVersion_KEY="megorewardsinappversionkey";
	public static final String MegoRewardsCPVersion_KEY="megorewardscpversionkey";
	public static final String MegoPushVersion_KEY="megopushversionkey";
	public static final String MegoChatVersion_KEY="megochatversionkey";
	public static final String MegoEngageVersion_KEY="megoengageversionkey";
	public static final String MegoBaseVersion_KEY="megobaseversionkey";
	public static final String MegoEventVersion_KEY="megoeventversionkey";
	public static final String MegoHelperVersion_KEY="megohelperversionkey";

	public static final String HistoryHeaderColor_KEY="historyheadercolor";
	public static final String EARNDATA = "earndata";
	public static final String REDEEMDATA = "redeemdata";

	public static final String USER_REGISTERED = "user_registered";

	public static final String CUSTOM_DATA="customdata";

	/**
	 * Each call opens the preferences through this context, and the instance keeps the context for
	 * as long as it lives.
	 */
	private Context context;
	public AuthorisedPreference(Context context) {
		this.context=context;
	}
	/**
	 * The length test treats the empty default as "no id", so true means the stored id has at
	 * least three characters.
	 */
	public boolean isMewardExist(){
		if(getMewardId()!=null && getMewardId().length()>2){
			return true;

		}
		return false;
	}
	public void setHeaderColor(String header_color){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(HistoryHeaderColor_KEY,header_color);
		// commit blocks until the value is written; every other setter here does the same.
		editor.commit();
	}


	public void setCoins(String coins){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(USER_COINS,coins);
		editor.commit();
	}

	public void setMewardId(String meward){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(MEWARD_KEY,meward);
		editor.commit();
	}
	public String getMewardId(){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getString(MEWARD_KEY, "");
	}
	public void setInstalledDate(String installedDate){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(INSTALLED_DATE,installedDate);
		editor.commit();
	}
	public String getInstalledDate(){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getString(INSTALLED_DATE, "");
	}
	public void setTokenKey(String token){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(TOKEN_KEY,token);
		editor.commit();
		// Listeners receive the id already stored together with the token just committed, both
		// read back from preferences. If setMewardId has not been called yet, they receive an
		// empty id.
		AuthMewardUpdater.getInstance().userChanged(getMewardId(),getTokenKey());

	}

	public void setEarnData(String data){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(EARNDATA,data);
		editor.commit();

	}
	public void setRedeemData(String data){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(REDEEMDATA,data);
		editor.commit();

	}
	public String getTokenKey(){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getString(TOKEN_KEY, "");

	}
	public String getCoins(){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getString(USER_COINS, "");

	}
	/**
	 * Generic access for any key, including the module and version keys above; a key that was
	 * never set reads as an empty string.
	 */
	public String getString(String key){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getString(key, "");

	}
	public void setString(String key,String value){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putString(key,value);
		editor.commit();
	}
	/**
	 * Stored as a boolean rather than a string, so isUserRegistered must read it with getBoolean,
	 * which defaults to false.
	 */
	public void setUserRegisteredStatus(boolean value){

		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putBoolean(USER_REGISTERED,value);
		editor.commit();
	}
	public boolean isUserRegistered(){
		SharedPreferences preferences=context.getSharedPreferences(PREFRENCENAME,Context.MODE_PRIVATE);
		return preferences.getBoolean(USER_REGISTERED, false);

	}
	/**
	 * True only when both the CP and the in-app reward keys hold values longer than two
	 * characters; if either is unset or short, the result is false.
	 */
	public boolean isEarnEnabled(){
		if((!getString(MegoRewardsCP_KEY).equalsIgnoreCase("") && getString(MegoRewardsCP_KEY).length()>2) &&
				(!getString(MegoRewardsINAPP_KEY).equalsIgnoreCase("") && getString(MegoRewardsINAPP_KEY).length()>2)){
			return true;
		}
		return false;
	}
	/**
	 * Returns 0 when no relevant key is set. It returns 1 when either reward key is set but the
	 * shop key is not, 2 when only the shop key is set, and 3 when a reward key and the shop key
	 * are both set. Example: a CP key of "abc" with an empty shop key gives 1, and adding a shop
	 * key of "xyz" gives 3.
	 */
	public int getPageType(){
		int type=0;
		if((!getString(MegoRewardsCP_KEY).equalsIgnoreCase("") && getString(MegoRewardsCP_KEY).length()>2) ||
				(!getString(MegoRewardsINAPP_KEY).equalsIgnoreCase("") && getString(MegoRewardsINAPP_KEY).length()>2)){
			type=1;
			if(!getString(MegoShop_KEY).equalsIgnoreCase("") && getString(MegoShop_KEY).length()>2){
				type=3;
			}
		}
		
		// Runs only when no reward key matched, so a shop key alone gives 2 and never replaces a 1
		// or 3.
		if(type==0 && (!getString(MegoShop_KEY).equalsIgnoreCase("") && getString(MegoShop_KEY).length()>2)){
			type=2;
		}
		
		return type;
	}
}
