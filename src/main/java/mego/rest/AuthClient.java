/*
 * Sends one request object to a server as a JSON POST off the main thread, then hands the raw
 * reply text back to an AuthController. The constructor stores the target url, the request object
 * and a response type. execute() runs doInBackground on a worker thread, which calls
 * postFeedBackData. postFeedBackData turns the request into JSON with getJsonRequest and posts it
 * with Apache HttpClient. onPostExecute then runs on the main thread and routes a non-null body to
 * onResponseObtained and a null one to onErrorObtained, each tagged with the stored response type.
 */
package mego.rest;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import mego.rest.outgoing.AuthorizationRequest;
import mego.rest.outgoing.GetCoinsRequest;
import mego.rest.outgoing.GetEarnHistory;
import mego.rest.outgoing.GetHostRequest;
import mego.rest.outgoing.GetRedeemHistory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient extends AsyncTask<String, String, String> {
    private Context context;
    private AuthController authController;

    public WeakReference<Context> weakReference;
    /**
     * Both fields are overwritten by every postFeedBackData call, holding the last JSON sent and
     * the last body received.
     */
    private String requestJson = "",stringres="";
    private String url ="";
    /**
     * Any object is accepted here, but getJsonRequest only recognises five request types; anything
     * else, including null, is sent as an empty JSON object.
     */
    private Object authreq;
    public AuthResponse resp;
    /**
     * Not used to build the request; it is only echoed back to the controller so the caller can
     * tell which kind of request the result belongs to.
     */
    public  int responseType = 0;
    private  String dummyMeward = "YOUR_MEWARD_ID";
    private  String dummyToken = "YOUR_TOKEN_KEY";


    /**
     * The controller must not be null, because onPostExecute calls it on every outcome.
     */
    public AuthClient(Context context,String url,Object authreqs, int responseType, AuthController controller) {
        this.context = context;
        this.url = url;
        this.authreq = authreqs;
        authController = controller;
        this.responseType = responseType;
    }




    /**
     * The varargs are ignored; everything needed comes from the constructor, and a null return
     * marks failure.
     */
    @Override
    protected String doInBackground(String... params)
    {
        stringres = postFeedBackData(url,authreq);
        return stringres;
    }
    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        // A null result means postFeedBackData caught an exception, so the error callback gets no
        // message, only the response type.
        if (result != null)
            authController.onResponseObtained(result, responseType, false);
        else
            authController.onErrorObtained(null,responseType);

    }

    /**
     * Returns the response body, or null for any failure; synchronized only locks this instance,
     * so separate AuthClient objects still post concurrently.
     */
    public  synchronized String postFeedBackData(String url,Object request) {

        DefaultHttpClient hc = null;
        try
        {
            // A null request throws here, which the catch below turns into a null result.
            System.out.println("Hello url = postFeedBackData : "+url+" === === "+request.toString());
            HttpParams httpParameters = new BasicHttpParams();
            // 30000 ms, so a server that never accepts the connection fails after 30 seconds.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Read timeout of 30 seconds with no data, so a stalled response ends in the catch
            // instead of blocking the task.
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            hc = new DefaultHttpClient(httpParameters);
            // BasicResponseHandler returns the body as a string for success statuses and throws
            // for status 300 and above, so HTTP errors also end up as null.
            ResponseHandler<String> res = new BasicResponseHandler();
            HttpPost postMethod = new HttpPost(url);
            requestJson =getJsonRequest(request);
            System.out.println("Hello url = postFeedBackData requestJson length : "+requestJson.length());
            // The body is labelled application/json with no charset parameter.
            StringEntity se = new StringEntity(requestJson);
            se.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            postMethod.setEntity(se);
            // Blocks the worker thread until the full response arrives or a timeout fires.
            stringres = hc.execute(postMethod, res);
            System.out.println("<<<< Response from server get data length is = " + (stringres != null ? stringres.length() : 0));
            return  stringres;
        }
        catch (Exception e)
        {
            System.out.println("<<<< Response from server exception in post is" + e.toString());
            e.printStackTrace();
            return  null;
        }
        finally
        {
            // Runs on success and failure alike so each call's client releases its connections; hc
            // stays null if setup failed before the client was built.
            if (hc != null)
                hc.getConnectionManager().shutdown();
        }
    }





    /**
     * Picks a branch by the object's runtime type, and every branch writes an action key naming
     * the server operation, followed by that request's fields. For example, a GetCoinsRequest
     * becomes {"action":"Getcoins","mewardid":...,"tokenkey":...}. If put throws partway, the keys
     * added so far stay in the object and that partial JSON is still returned.
     */
    public String getJsonRequest(Object obj)
    {
        JSONObject json = new JSONObject();

        if(obj instanceof AuthorizationRequest){
            AuthorizationRequest req = (AuthorizationRequest)obj;
            try {
                // Authentication sends the app credentials together with device, screen, locale
                // and store details.
                json.put("action", "Authentication");
                json.put("appid", req.appid);
                json.put("secretkey", req.secretkey);
                json.put("connectiontype", req.connectiontype);
                json.put("countrycode", req.countrycode);
                json.put("devid", req.devid);
                json.put("deviceid", req.deviceid);
                json.put("timezone", req.timezone);
                json.put("height", req.height);
                json.put("width", req.width);
                json.put("os", req.os);
                json.put("macid", req.macid);
                json.put("osversion", req.osversion);
                json.put("language", req.language);
                json.put("store", req.store);
				System.out.println(">>>>>>>>>>> request is authentication");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(obj instanceof GetHostRequest){

            GetHostRequest req = (GetHostRequest)obj;
            try {
                json.put("action", "GetHostName");
                json.put("appid", req.appId);
                json.put("secretkey", req.secretKey);
                json.put("devid", req.devId);
                System.out.println("<<<< request is gethost : ");
            }
            catch (Exception e){
                System.out.println("<<<< request is gethost exception : "+e);
            }
        }

        else if(obj instanceof GetEarnHistory){

            GetEarnHistory req = (GetEarnHistory)obj;
            try {
                json.put("action", "EarnHistory");
                json.put("mewardid", req.mewardid);
                json.put("tokenkey", req.tokenkey);
                System.out.println("<<<< request is Earn history");
            }
            catch (Exception e){
                System.out.println("<<<< request is earn exception : "+e);
            }
        }

        else if(obj instanceof GetRedeemHistory){

            GetRedeemHistory req = (GetRedeemHistory)obj;
            try {
                json.put("action", "RedeemHistory");
                json.put("mewardid", req.mewardid);
                json.put("tokenkey", req.tokenkey);
                System.out.println("<<<< request is Redeem history");
            }
            catch (Exception e){
                System.out.println("<<<< request is Redeem exception : "+e);
            }
        }

        else if(obj instanceof GetCoinsRequest){

            GetCoinsRequest req = (GetCoinsRequest)obj;
            try {
                json.put("action", "Getcoins");
                json.put("mewardid", req.mewardid);
                json.put("tokenkey", req.tokenkey);
                System.out.println("<<<< request is get coins ");
            }
            catch (Exception e){
                System.out.println("<<<< request is getcoins : "+e);
            }
        }
        return json.toString();
    }



    /**
     * Opens pathName with ".json" appended, so "config" reads the asset config.json, decodes it as
     * UTF-8 and returns null on an IOException such as a missing file.
     */
    public static String loadJSONFromAsset(Context context,String pathName)
    {
        String json = null;
        try
        {
            System.out.println("<<<checking AuthClient.loadJSONFromAsset() loading "+pathName);
            InputStream is = context.getAssets().open(pathName + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            System.out.println("<<<checking AuthClient.loadJSONFromAsset() length "+json.length());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            System.out.println("<<<checking AuthClient.loadJSONFromAsset() IOException "+ex);
            return null;
        }
        return json;
    }

}
