/*
 * Entry point the app calls to start server requests. Each request method checks connectivity,
 * then executes a new AuthClient against either the auth service url or the host lookup url,
 * passing this controller as the callback. When the task finishes, the controller forwards the
 * result or error to the AuthResponse given at construction, tagged with the fixed responseType,
 * then cancels a progress dialog if one is set. Offline, a toast is shown and no callback ever
 * fires.
 */
package mego.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import mego.auth.AuthorisedPreference;
import mego.rest.outgoing.AuthorizationRequest;
import mego.rest.outgoing.GetCoinsRequest;
import mego.rest.outgoing.GetEarnHistory;
import mego.rest.outgoing.GetHostRequest;
import mego.rest.outgoing.GetRedeemHistory;

public class AuthController implements AuthResponse {

    private AuthResponse response;
    Context context;
    /**
     * AUTH_URL is static and can be rewritten by any constructor call, so a change made by one
     * controller applies to every later request in the process.
     */
    public static final String AUTH_EXTENSION = "MasterService/megogrid";
    public static String AUTH_URL = "https://mgservices.example/"+AUTH_EXTENSION;
    public static String GET_HOST_URL = "https://gethost.example/host_manager/HostName/GetHostName";
    /**
     * Type codes a caller passes to the constructor; the code is echoed back on every result from
     * that controller, so one controller serves one kind of request.
     */
    public static final int AUTHORIZATION = 1;
    public static final int GETHOSTREQ = 2;
    public static final int EARNED_DETAIL = 3;
    public static final int REDEEM_DETAIL = 4;
    public static final int GETCOINS = 5;

    private int responseType;
    private boolean isProgressShow;
    private AuthorisedPreference authorisedPreference;
    private ProgressDialog dialog;

    public AuthController(Context context, AuthResponse response,
                          int responseType, boolean isProgressShow){
        this.context = context;
        this.response = response;
        this.responseType = responseType;
        this.isProgressShow = isProgressShow;
        // The stored key must be longer than two characters and is used as a prefix, so it must
        // end with its own slash before "MasterService/megogrid" is appended. Once it is applied,
        // clearing the key later does not restore the default, because AUTH_URL stays overwritten.
        authorisedPreference = new AuthorisedPreference(context);

        // a stored unified key overrides the default service base url
        if(!(authorisedPreference.getString("unifiedkey").equalsIgnoreCase("")) && authorisedPreference.getString("unifiedkey").length()>2)
            AUTH_URL = authorisedPreference.getString("unifiedkey")+"MasterService/megogrid";


    }

    /**
     * Same as the full constructor with isProgressShow set to true.
     */
    public AuthController(Context context, AuthResponse response,
                          int responseType){
        this(context,response,responseType,true);
    }


    /**
     * A fresh AuthClient is built for each call because an AsyncTask instance can only be executed
     * once.
     */
    public void makeAuthorizationRequest(AuthorizationRequest authorization) {
        System.out.println("789 inside in makeAuthorizationRequest "+AUTH_URL);
        if (isOnline(context)) {
            new AuthClient(context, AUTH_URL, authorization, responseType,this).execute();
        } else
            displayNoInternet();
    }

    public void getEarnedData(GetEarnHistory historyData) {
        if (isOnline(context)) {
            new AuthClient(context, AUTH_URL, historyData, responseType,this).execute();
        } else
            displayNoInternet();
    }

    public void getRedeemData(GetRedeemHistory redeemHistory) {
        if (isOnline(context)) {
            new AuthClient(context, AUTH_URL, redeemHistory, responseType,this).execute();
        } else
            displayNoInternet();
    }

    public void getCoinCreditInfo(GetCoinsRequest creditCoinsRequest) {
        if (isOnline(context)) {
            new AuthClient(context, AUTH_URL, creditCoinsRequest, responseType,this).execute();
        } else
            displayNoInternet();
    }

    /**
     * Uses GET_HOST_URL, which the constructor never overrides.
     */
    public void makeGetHostRequest(GetHostRequest hostRequest) {
        if (isOnline(context)) {
            new AuthClient(context, GET_HOST_URL, hostRequest, responseType,this).execute();
        } else
            displayNoInternet();
    }


    /**
     * Same asset reader as AuthClient's static helper, but it also logs the whole file content.
     */
    private String loadJSONFromAsset(Context context,String pathName)
    {
        System.out.println("<<<checking AuthController.loadJSONFromAsset() "+pathName);
        String json = null;
        try
        {
            InputStream is = context.getAssets().open(pathName + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer,"UTF-8");
            System.out.println("<<<checking AuthController.loadJSONFromAsset() "+json.length()+" ========= "+json);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            System.out.println("<<<checking AuthController.loadJSONFromAsset() "+ex);
            return null;
        }
        return json;
    }

    /**
     * Called by AuthClient on the main thread with the raw response string and isCachedData false;
     * the caller is notified before the dialog is dismissed.
     */
    @Override
    public void onResponseObtained(Object object, int responseType, boolean isCachedData) {
        System.out.println("789 <<<checking AuthController.onResponseObtained() "+responseType);
        response.onResponseObtained(object, responseType, isCachedData);
        if (null != dialog) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * AuthClient always passes a null message here.
     */
    @Override
    public void onErrorObtained(String errormsg, int responseType) {
        System.out.println("789 <<<checking AuthController.onErrorObtained() "+response+" "+responseType);

        response.onErrorObtained(errormsg,responseType);
        System.out.println("789 <<<checking AuthController.onErrorObtained() "+errormsg);
        if (null != dialog) {
            dialog.cancel();
            dialog = null;
        }
    }





    /**
     * A connection that is still being set up also counts as online, so a request may still fail
     * and arrive through onErrorObtained.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * The caller's AuthResponse gets no callback in this case, so it must not wait for one.
     */
    private void displayNoInternet(){
        Toast.makeText(context, "No Internet Connection",Toast.LENGTH_SHORT).show();
    }
}
