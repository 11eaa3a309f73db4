/*
 * Starts the SDK against a remote service and routes every reply from it. intializeSDK asks for
 * host links and, unless AuthorisedPreference already holds an id, for an authorization. Each
 * request goes through an AuthController tagged with a response code. The reply comes back into
 * onResponseObtained or onErrorObtained, which branch on that code, parse the JSON, save values in
 * preferences and notify listeners. The listener list and the weak Context are static and shared
 * by every instance, so a constructor must run before registerForAuth. History fetches gather earn
 * and/or redeem entries into one list and hand it to a single IFetchHistory callback.
 */
package mego.auth;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mego.auth.history.AppHistoryActivity;
import mego.auth.history.HistoryData;
import mego.auth.history.HistoryStyle;
import mego.rest.AuthController;
import mego.rest.AuthResponse;
import mego.rest.incoming.AuthorizationResponse;
import mego.rest.incoming.GetCoinsResponse;
import mego.rest.incoming.GetHostResponse;
import mego.rest.outgoing.AuthorizationRequest;
import mego.rest.outgoing.GetCoinsRequest;
import mego.rest.outgoing.GetEarnHistory;
import mego.rest.outgoing.GetHostRequest;
import mego.rest.outgoing.GetRedeemHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MegoAuthorizer class provides the main user interface and class methods for
 * authorization from the Mego. Obtaining an object of this class should be the
 * first operation in order to enable Mego.
 */
public class MegoAuthorizer implements AuthResponse {


    /**
     * Shared by all instances and by the static methods, so the Context given to the latest
     * constructor wins. Being weak, it does not keep the activity alive, and get() returns null
     * once the activity has been collected.
     */
    private static WeakReference<Context> ctx;
    /**
     * Static list shared by all instances. Duplicates are not filtered, so a listener registered
     * twice is called twice for each success or failure.
     */
    private static ArrayList<IAuthorized> authorizedsClients = new ArrayList<IAuthorized>();
    private AuthorisedPreference authprefrence;
    /**
     * These three fields are set by fetchHistoryData and read when the earn or redeem replies
     * arrive. A second fetch started before the first finishes replaces all three.
     */
    private HistoryType historyType;
    private IFetchHistory iFetchHistory;
    private ArrayList<HistoryData> historyDatas;


    /**
     * Constructor of MegoAuthorizer .
     *
     * @param activity the activity (Context)
     */

    public MegoAuthorizer(Context activity) {
        System.out.println("789 inside in MegoAuthorizer");
        // Replaces the shared Context that every request method and registerForAuth read through
        // ctx.get().
        ctx = new WeakReference<Context>(activity);
        authprefrence = new AuthorisedPreference(activity);
    }

    /**
     * Requests authorization unless a meward id is already stored.
     */
    private void authorize() {
        // With an id already stored, listeners are told of success from the stored values and no
        // request is sent.
        if (!authprefrence.isMewardExist()) {
            System.out.println("789 inside in sendAuthorizationRequest");
            makeAuthRequest();

        } else
            sendSuccessMessage();

    }

    private void makeAuthRequest() {
        // ctx.get() is passed as is, so it is null if the Context has already been collected.
        AuthorizationRequest authorizationRequest = new AuthorizationRequest(ctx.get());
        // AUTHORIZATION selects the authorization branch of onResponseObtained and onErrorObtained.
        // The other codes below select their branches the same way.
        AuthController apiController = new AuthController(ctx.get(), this, AuthController.AUTHORIZATION);
        apiController.makeAuthorizationRequest(authorizationRequest);

    }

    /**
     * The GETHOSTREQ reply saves server links and versions, and it starts getCoins only when an id
     * is already stored.
     */
    private void getHostLinks() {
        GetHostRequest hostRequest = new GetHostRequest(ctx.get());
        AuthController apiController = new AuthController(ctx.get(), this, AuthController.GETHOSTREQ);
        apiController.makeGetHostRequest(hostRequest);
    }

    /**
     * The GETCOINS reply saves only the coin string, and no listener is notified of it.
     */
    private void getCoins() {
        GetCoinsRequest coinsRequest = new GetCoinsRequest(ctx.get());
        AuthController apiController = new AuthController(ctx.get(), this, AuthController.GETCOINS);
        apiController.getCoinCreditInfo(coinsRequest);
    }

    /**
     * This method is used to initialize the SDK.
     */
    public void intializeSDK() {
        // Coins are fetched only from the host-links reply. On a first run they are fetched only
        // if the authorization reply has already stored an id by the time the host reply is
        // handled.
        getHostLinks();
        authorize();
    }


    /**
     * Class method for registering a listener for the callbacks from the Mego.
     * If an authorization is already stored, the listener is notified at once.
     *
     * @param authorized the authorized
     */
    public static void registerForAuth(IAuthorized authorized) {
        // A null listener throws here, before anything is added.
        System.out.println("789 inside in registerForAuth" + authorized.getClass());
        // Relies on the static ctx set by an earlier constructor. A listener registered after a
        // stored id is found gets one immediate success and also any later ones.
        AuthorisedPreference authorisedPreference = new AuthorisedPreference(ctx.get());
        if (authorisedPreference.isMewardExist())
            authorized.onSucessAuthorization(authorisedPreference.getMewardId(), authorisedPreference.getTokenKey(), authorisedPreference.getInstalledDate());

        authorizedsClients.add(authorized);
    }

    /**
     * open History Activity
     *
     * @param activity [!! mandatory]
     */
    public static void getHistory(Context activity) {
        AuthorisedPreference authorisedPreference = new AuthorisedPreference(activity);
        // A page type of 0 means no history zone; any other value opens AppHistoryActivity.
        if (authorisedPreference.getPageType() != 0) {
            activity.startActivity(new Intent(activity, AppHistoryActivity.class));
        } else {
            Toast.makeText(activity, "Oops! No History zone enabled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * open History Activity
     *
     * @param activity    [!! mandatory]
     * @param header_color custom header color
     * @param dateformat   custom date format
     * @param inanim       custom inanimation
     * @param outanim      custom outanimation
     */

    public static void getHistory(Context activity, String header_color, String dateformat, int inanim, int outanim) {
        // A null colour keeps whatever the HistoryStyle singleton already holds, while both
        // animations are always overwritten. These settings persist for later getHistory calls.
        if (header_color != null) {
            HistoryStyle.getInstance().setHeaderColor(header_color);
        }
        HistoryStyle.getInstance().setInAnimation(inanim);
        HistoryStyle.getInstance().setOutAnimation(outanim);
        if (dateformat != null) {
            HistoryStyle.getInstance().setDateFormat(dateformat);
        }
        getHistory(activity);
    }

    /**
     * open History Activity
     *
     * @param activity    [!! mandatory]
     * @param header_color custom header color
     * @param dateformat   custom date format
     * @param inanim       custom inanimation
     * @param outanim      custom outanimation
     */

    public static void getHistory(Context activity, int header_color, String dateformat, int inanim, int outanim) {
        // Unlike the String overload, the colour is always set here, and the Context is passed
        // along with it.
        HistoryStyle.getInstance().setHeaderColor(activity, header_color);
        HistoryStyle.getInstance().setInAnimation(inanim);
        HistoryStyle.getInstance().setOutAnimation(outanim);
        if (dateformat != null) {
            HistoryStyle.getInstance().setDateFormat(dateformat);
        }
        getHistory(activity);
    }

    /**
     * Class method to unregister the previously registered listener.
     *
     * @param authorized the authorized
     */
    public static void UnregisterForAuth(IAuthorized authorized) {
        // ArrayList.remove(Object) removes only the first equal entry, so a listener added twice
        // stays registered once. An unknown listener is ignored.
        authorizedsClients.remove(authorized);
    }

    /**
     * responseType: 1 authorization, 2 host links, 3 earn history,
     * 4 redeem history, 5 coins.
     */
    @Override
    public void onResponseObtained(Object response, int responseType, boolean isCachedData) {
        System.out.println("789 on onResponseObtained is here " + response + "and response type is here " + responseType);
        if (responseType == AuthController.AUTHORIZATION) {
            try {
                AuthorizationResponse res = new AuthorizationResponse();
                // All three values are read before any is stored. A missing key throws, stores
                // nothing and sends the listeners a failure.
                JSONObject jObj = new JSONObject(response.toString());
                res.Meward_Id = jObj.getString("mewardid");
                res.tokenkey = jObj.getString("tokenkey");
                res.app_installed_date = jObj.getString("app_installed_date");
                AuthorisedPreference authorisedPreference = new AuthorisedPreference(ctx.get());
                authorisedPreference.setMewardId(res.Meward_Id);
                authorisedPreference.setTokenKey(res.tokenkey);
                authorisedPreference.setInstalledDate(res.app_installed_date);
                sendSuccessMessage();
            } catch (Exception exception) {
                System.out.println("exception is here " + exception);
                sendFailureMessage(exception.toString());
            }
        } else if (responseType == AuthController.GETHOSTREQ) {
            GetHostResponse getHostResponse = new GetHostResponse();
            Serverlinks serverlinks = new Serverlinks();
            Versions version = new Versions();

            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                // getJSONObject throws if "serverlinks" is absent. The catch only logs, so nothing
                // is stored, coins are not fetched and listeners are not told.
                JSONObject links = jsonObject.getJSONObject("serverlinks");
                // Each link key is optional. A present key overwrites its preference, and an
                // absent key leaves the earlier saved value untouched. For example, a reply
                // holding only "unified" updates "unifiedkey" and nothing else.
                if (links.has("unified")) {
                    serverlinks.unified = links.getString("unified");
                    authprefrence.setString("unifiedkey", serverlinks.unified);
                }

                if (links.has("mego_coin")) {
                    serverlinks.mego_coin = links.getString("mego_coin");
                    authprefrence.setString("megocoinkey", serverlinks.mego_coin);
                }


                if (links.has("mego_pro")) {
                    serverlinks.mego_pro = links.getString("mego_pro");
                    authprefrence.setString("megoprokey", serverlinks.mego_pro);
                }

                if (links.has("mego_publish")) {
                    serverlinks.mego_publish = links.getString("mego_publish");
                    authprefrence.setString("megopublishkey", serverlinks.mego_publish);
                }


                if (links.has("mego_shop")) {
                    serverlinks.mego_shop = links.getString("mego_shop");
                    authprefrence.setString("megoshopkey", serverlinks.mego_shop);
                }


                if (links.has("mego_user")) {
                    serverlinks.mego_user = links.getString("mego_user");
                    authprefrence.setString("megouserkey", serverlinks.mego_user);
                }


                if (links.has("mego_rewards_inapp")) {
                    serverlinks.mego_rewards_inapp = links.getString("mego_rewards_inapp");
                    authprefrence.setString("megorewardsinappkey", serverlinks.mego_rewards_inapp);
                }


                if (links.has("mego_rewards_cross")) {
                    serverlinks.mego_rewards_cross = links.getString("mego_rewards_cross");
                    // The preference key uses "cp" rather than "cross", so readers must use this
                    // exact key.
                    authprefrence.setString("megorewardscpkey", serverlinks.mego_rewards_cross);
                }


                if (links.has("mego_push")) {
                    serverlinks.mego_push = links.getString("mego_push");
                    authprefrence.setString("megopushkey", serverlinks.mego_push);
                }


                if (links.has("mego_chat")) {
                    serverlinks.mego_chat = links.getString("mego_chat");
                    authprefrence.setString("megochatkey", serverlinks.mego_chat);
                }


                if (links.has("mego_engage")) {
                    serverlinks.mego_engage = links.getString("mego_engage");
                    authprefrence.setString("megoengagekey", serverlinks.mego_engage);
                }


                if (links.has("mego_base")) {
                    serverlinks.mego_base = links.getString("mego_base");
                    authprefrence.setString("megobasekey", serverlinks.mego_base);
                }


                if (links.has("mego_event")) {
                    serverlinks.mego_event = links.getString("mego_event");
                    authprefrence.setString("megoeventkey", serverlinks.mego_event);
                }


                if (links.has("mego_helper")) {
                    serverlinks.mego_helper = links.getString("mego_helper");
                    authprefrence.setString("megohelperkey", serverlinks.mego_helper);
                }


                // This read comes after all link writes. If "version" is missing, the links stay
                // saved, no version is stored and getCoins is skipped.
                JSONObject versionLinks = jsonObject.getJSONObject("version");


                // Version keys follow the same optional rule, and each is saved under a name
                // ending in "versionkey".
                if (versionLinks.has("unified")) {
                    version.unified = versionLinks.getString("unified");
                    authprefrence.setString("unifiedversionkey", version.unified);
                }


                if (versionLinks.has("mego_chat")) {
                    version.mego_chat = versionLinks.getString("mego_chat");
                    authprefrence.setString("megochatversionkey", version.mego_chat);
                }


                if (versionLinks.has("mego_coin")) {
                    version.mego_coin = versionLinks.getString("mego_coin");
                    authprefrence.setString("megocoinversionkey", version.mego_coin);
                }


                if (versionLinks.has("mego_base")) {
                    version.mego_base = versionLinks.getString("mego_base");
                    authprefrence.setString("megobaseversionkey", version.mego_base);
                }


                if (versionLinks.has("mego_engage")) {
                    version.mego_engage = versionLinks.getString("mego_engage");
                    authprefrence.setString("megoengageversionkey", version.mego_engage);
                }


                if (versionLinks.has("mego_event")) {
                    version.mego_event = versionLinks.getString("mego_event");
                    authprefrence.setString("megoeventversionkey", version.mego_event);
                }


                if (versionLinks.has("mego_helper")) {
                    version.mego_helper = versionLinks.getString("mego_helper");
                    authprefrence.setString("megohelperversionkey", version.mego_helper);
                }


                if (versionLinks.has("mego_publish")) {
                    version.mego_publish = versionLinks.getString("mego_publish");
                    authprefrence.setString("megopublishversionkey", version.mego_publish);
                }


                if (versionLinks.has("mego_push")) {
                    version.mego_push = versionLinks.getString("mego_push");
                    authprefrence.setString("megopushversionkey", version.mego_push);
                }


                if (versionLinks.has("mego_rewards_inapp")) {
                    version.mego_rewards_inapp = versionLinks.getString("mego_rewards_inapp");
                    authprefrence.setString("megorewardsinappversionkey", version.mego_rewards_inapp);
                }


                if (versionLinks.has("mego_rewards_cross")) {
                    version.mego_rewards_cross = versionLinks.getString("mego_rewards_cross");
                    // The "cp" spelling applies here too, so readers must use this exact key.
                    authprefrence.setString("megorewardscpversionkey", version.mego_rewards_cross);
                }


                if (versionLinks.has("mego_shop")) {
                    version.mego_shop = versionLinks.getString("mego_shop");
                    authprefrence.setString("megoshopversionkey", version.mego_shop);
                }


                if (versionLinks.has("mego_pro")) {
                    version.mego_pro = versionLinks.getString("mego_pro");
                    authprefrence.setString("megoproversionkey", version.mego_pro);
                }


                if (versionLinks.has("mego_user")) {
                    version.mego_user = versionLinks.getString("mego_user");
                    authprefrence.setString("megouserversionkey", version.mego_user);
                }
                getHostResponse.versions = version;
                getHostResponse.serverlinks = serverlinks;
                // Reached only after both JSON objects parse, so a failure anywhere above also
                // skips the coin fetch.
                if (authprefrence.isMewardExist())
                    getCoins();

            } catch (Exception e) {
                System.out.println("<<<checking MegoAuthorizer.onResponseObtained() exception " + e.toString());
            }
        } else if (responseType == AuthController.GETCOINS) {
            try {
                GetCoinsResponse res = new GetCoinsResponse();
                JSONObject jObj = new JSONObject(response.toString());
                res.coins = jObj.getString("coins");
                // Boolean.parseBoolean gives true only for "true" in any letter case and false for
                // any other string. A missing "coins" or "status" key throws before anything is
                // saved, and the error is only logged.
                res.status = Boolean.parseBoolean(jObj.getString("status"));
                AuthorisedPreference authorisedPreference = new AuthorisedPreference(ctx.get());
                authorisedPreference.setCoins(res.coins);
            } catch (Exception exception) {
                System.out.println("exception is here GETCOINS " + exception);
            }
        } else if (responseType == AuthController.EARNED_DETAIL) {
            // The raw reply is cached even when it later fails to parse. A null reply skips the
            // cache, and String.valueOf turns it into "null", which fails to parse and adds no
            // entries.
            if (response != null)
                authprefrence.setEarnData(response.toString());
            // The parse result is only logged. The callback still fires with whatever entries were
            // added before any failure.
            boolean status = getAppEarnedResponse(String.valueOf(response));
            System.out.println("<<<checking exception in parsing earn detail " + !status);
            // For EARNREDEEM the earn reply chains the redeem request, and the callback waits for
            // the redeem reply or error. The list then holds earn entries followed by redeem
            // entries.
            if (historyType == HistoryType.EARNREDEEM) {
                fetchRedeemData();
            } else {
                // With no listener set, the collected entries are simply dropped.
                if (iFetchHistory != null)
                    iFetchHistory.ondone(historyDatas);
            }
        } else if (responseType == AuthController.REDEEM_DETAIL) {
            if (response != null)
                authprefrence.setRedeemData(response.toString());
            // Redeem is always the last step, so the callback fires here whatever the history
            // type.
            boolean status = getAppRedeemResponse(String.valueOf(response));
            System.out.println("<<<checking exception in parsing redeem detail " + !status);
            if (iFetchHistory != null)
                iFetchHistory.ondone(historyDatas);
        }
    }

    /**
     * History errors still complete the callback with the entries gathered so far, for example
     * earn entries when the redeem step fails, and listeners are never told of them. Errors for
     * every other code, host links and coins included, go to every listener as an authorization
     * failure.
     */
    @Override
    public void onErrorObtained(String errormsg, int responseType) {
        System.out.println("789 on responseexception is here " + errormsg + " and " + responseType);
        if (responseType == AuthController.EARNED_DETAIL || responseType == AuthController.REDEEM_DETAIL) {
            if (iFetchHistory != null)
                iFetchHistory.ondone(historyDatas);
        } else {
            sendFailureMessage(errormsg);
        }
    }


    /**
     * Reads the id, token and date from authprefrence on each loop pass, so every listener gets
     * the currently stored triple.
     */
    public void sendSuccessMessage() {
        System.out.println("789 onresponse is sendSuccesMesage " + authorizedsClients.size());
        for (int k = 0; k < authorizedsClients.size(); k++) {
            System.out.println("789 onresponse is sendSuccesMesage client= " + k);
            authorizedsClients.get(k).onSucessAuthorization(authprefrence.getMewardId(), authprefrence.getTokenKey(), authprefrence.getInstalledDate());
        }
    }

    /**
     * Passes the failure message to every registered listener.
     *
     * @param message the message
     */

    public void sendFailureMessage(String message) {
        for (int k = 0; k < authorizedsClients.size(); k++) {
            authorizedsClients.get(k).onFailureAuthorization(message);
        }
    }


    /**
     * Fetch history.
     *
     * @param historyType  history type
     * @param iFetchHistory your listener interface
     */
    public void fetchHistoryData(HistoryType historyType, IFetchHistory iFetchHistory) {
        // A fresh list for each fetch keeps earlier results out. It must exist before either
        // request, because both parsers append to it.
        historyDatas = new ArrayList<>();
        this.historyType = historyType;
        this.iFetchHistory = iFetchHistory;
        // REDEEM fetches only redeem data; EARN and EARNREDEEM both start with the earn request.
        if (historyType == HistoryType.REDEEM) {
            fetchRedeemData();
        } else {
            fetchEarnData();
        }

    }

    private void fetchEarnData() {
        GetEarnHistory getHistoryData = new GetEarnHistory(ctx.get());
        AuthController apiController = new AuthController(ctx.get(), this, AuthController.EARNED_DETAIL);
        apiController.getEarnedData(getHistoryData);
    }

    private void fetchRedeemData() {
        GetRedeemHistory getRedeemHistory = new GetRedeemHistory(ctx.get());
        AuthController apiController = new AuthController(ctx.get(), this, AuthController.REDEEM_DETAIL);
        apiController.getRedeemData(getRedeemHistory);
    }

    /**
     * Expects a top-level array of objects, each with "datetime" and "coins". getLong or getInt
     * throws on a missing key, which ends the loop but keeps entries already added. For example,
     * [{"datetime":1,"coins":5},{"coins":3}] adds one entry and returns false.
     */
    private boolean getAppEarnedResponse(String response) {
        try {

            JSONArray arrayData = new JSONArray(response);
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject o = arrayData.getJSONObject(i);
                HistoryData historyData = new HistoryData();
                historyData.type = "earn";
                historyData.date = o.getLong("datetime");
                historyData.coins = o.getInt("coins");
                historyDatas.add(historyData);
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Expects an object holding a "used" array. optLong and optInt turn missing fields into 0
     * instead of throwing, so only a bad wrapper object or a non-object element returns false.
     */
    private boolean getAppRedeemResponse(String response) {
        JSONArray arrayData = null;
        try {
            JSONObject object = new JSONObject(response);
            arrayData = object.getJSONArray("used");
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject detail = arrayData.getJSONObject(i);
                HistoryData historyData = new HistoryData();
                historyData.type = "redeem";
                historyData.date = detail.optLong("timestamp");
                historyData.coins = detail.optInt("coins");
                historyDatas.add(historyData);
            }

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * EARNREDEEM runs the earn request, then the redeem request, into one list.
     */
    public enum HistoryType {
        EARN,
        REDEEM,
        EARNREDEEM
    }

    /**
     * Called once per fetchHistoryData with the shared list, even when a request or its parsing
     * fails.
     */
    public interface IFetchHistory {
        void ondone(ArrayList<HistoryData> historyDatas);
    }
}
