/*
 * Builds the fields of an authentication request that describes the app and the device. Constant
 * fields come from their initializers. When a context is given, the constructor fills in
 * credentials from string resources, the connection type, a hardware address chosen by that type,
 * the Android ID, the network country and the screen size. The context is kept weakly so getKey
 * can later read values from a bundled properties asset.
 */
package mego.rest.outgoing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import mego.auth.AuthUtility;
import mego.auth.R;

public class AuthorizationRequest {

    public String action = "Authentication";
    public String os = "Android";
    public String language = Locale.getDefault().getISO3Language();
    public String osversion = String.valueOf(Build.VERSION.RELEASE);
    public String secretkey;
    public String timezone;
    /**
     * This default of "1" only lasts when the context is null, because otherwise the constructor
     * replaces it with the store string resource.
     */
    public String store = "1";
    public String devid;
    public String appid;
    public String macid;
    public String deviceid;
    public String connectiontype;
    public String countrycode;
    public String width;
    public String height;
    /**
     * This reference is held weakly so the request does not keep the context alive; getKey depends
     * on it and fails to null once it is cleared.
     */
    public WeakReference<Context> reference;

    public AuthorizationRequest(Context context) {

        System.out.println("input stream is here "+context);
        // With a null context, only the initialized fields (action, os, language, osversion,
        // store) get values and the rest stay null; getKey then also returns null, since the
        // reference is never set.
        if(context!=null)
        {
            reference = new WeakReference<Context>(context);
            timezone = TimeZone.getDefault().getID();
            appid = context.getResources().getString(R.string.appId);
            secretkey = context.getResources().getString(R.string.appSecret);
            devid = context.getResources().getString(R.string.devId);
            store = context.getResources().getString(R.string.store);
            connectiontype = AuthUtility.getConnectionType(context);
            // An exact "wifi" value reads the address from WifiManager; any other connection type
            // asks AuthUtility for the mobile-data address instead.
            if (connectiontype.equals("wifi")) {
                macid = getMacAddr(context);
            }
            else {
                macid = AuthUtility.getMacAddrMobileData(context);
            }
            deviceid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            countrycode = getCountryCode(context);
            // The context must be an Activity, because it is cast to reach the window manager. The
            // pixel sizes are stored as decimal strings, so a 1080-pixel width becomes "1080".
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width =String.valueOf(displayMetrics.widthPixels);
            height = String.valueOf(displayMetrics.heightPixels);
        }


    }

    private String getMacAddr(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }
    private String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Gives the country of the network the phone is registered on, which may differ from the
        // SIM or locale country.
        return tm.getNetworkCountryIso();
    }
    /**
     * Reads assets/mego.properties on every call, and a missing key returns null. Any failure,
     * including a cleared reference or missing file, also returns null.
     */
    public String getKey(String key) {
        InputStream ims;
        try {
            AssetManager assetManager = reference.get().getAssets();
            ims = assetManager.open("mego.properties");
            Properties properties = new Properties();
            properties.load(ims);
            String value = (String) properties.get(key);
            ims.close();
            return value;
        } catch (Exception e) {
            System.out.println("input stream is here "+e);
            return null;
        }
    }
}
