/*
 * Runs MegoAuthorizer against a MegoServiceStub started for each test, with AuthController's urls
 * pointed at it. The tests check what intializeSDK stores and which listeners it calls, how
 * fetchHistoryData ends on good, refused and null answers, and that offline requests show only a
 * toast. Auth listeners are registered statically on MegoAuthorizer, so tearDown unregisters the
 * recorder to keep it out of later tests. Answers come through the main looper, which await idles.
 */
package mego.auth;

import static mego.auth.MegoTestSupport.await;
import static mego.auth.MegoTestSupport.authorise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import megostub.MegoServiceStub;
import mego.auth.MegoAuthorizer.HistoryType;
import mego.auth.history.HistoryData;
import mego.rest.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MegoAuthorizerTest {

    private MegoServiceStub service;
    private Activity activity;
    private AuthorisedPreference preference;
    private final Recorder recorder = new Recorder();

    /**
     * Records each callback as a string, in call order, so a test can compare the whole sequence;
     * one object serves as both auth listener and user-change listener.
     */
    static class Recorder implements IAuthorized, IUpdateChange {
        final List<String> calls = new ArrayList<>();

        public void onSucessAuthorization(String mewardId, String tokenKey, String message) {
            calls.add("success " + mewardId + " " + tokenKey + " " + message);
        }

        public void onFailureAuthorization(String message) {
            calls.add("failure " + message);
        }

        public void onUserChange(String mewardId, String tokenKey) {
            calls.add("change " + mewardId + " " + tokenKey);
        }
    }

    @Before
    public void setUp() throws Exception {
        service = MegoTestSupport.startService();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preference = new AuthorisedPreference(activity);
    }

    @After
    public void tearDown() {
        MegoAuthorizer.UnregisterForAuth(recorder);
        service.stop();
    }

    @Test
    public void intializeSdkStoresTheLinksAndTheIssuedIdsAndTellsTheListeners() throws Exception {
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        MegoAuthorizer.registerForAuth(recorder);
        AuthMewardUpdater.getInstance().register(recorder);
        authorizer.intializeSDK();
        // Two calls are expected: the user change and the success.
        await(() -> recorder.calls.size() == 2);

        String id = preference.getMewardId();
        String token = preference.getTokenKey();
        assertTrue(id.startsWith("MW"));
        assertEquals(10, preference.getInstalledDate().length());
        // The user change is reported before the success, and the success message is the stored
        // installed date.
        assertEquals(Arrays.asList("change " + id + " " + token,
                "success " + id + " " + token + " " + preference.getInstalledDate()), recorder.calls);
        assertEquals(service.baseUrl(), preference.getString(AuthorisedPreference.UNIFIED_KEY));
        assertEquals(service.baseUrl() + "mego_shop/", preference.getString(AuthorisedPreference.MegoShop_KEY));
        assertEquals("1.0", preference.getString(AuthorisedPreference.MegoRewardsCPVersion_KEY));
        // The first authorisation stores no coin count.
        assertEquals("", preference.getCoins());
    }

    @Test
    public void aRefusedAuthorisationReachesOnFailureAndStoresNothing() throws Exception {
        // Restarts the service from its data file with the secret value replaced, so the service
        // refuses the library's authorisation.
        service.stop();
        String data = new String(Files.readAllBytes(MegoTestSupport.DATA.toPath()), StandardCharsets.UTF_8);
        service = MegoTestSupport.pointAt(new MegoServiceStub(data.replace("demo_app_secret", "other_secret"),
                MegoTestSupport.DATA.getParentFile(), 0));
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        MegoAuthorizer.registerForAuth(recorder);
        authorizer.intializeSDK();
        await(() -> recorder.calls.size() == 2);

        // Failure is reported twice with a null message, and no id is stored.
        assertEquals(Arrays.asList("failure null", "failure null"), recorder.calls);
        assertFalse(preference.isMewardExist());
    }

    @Test
    public void aStoredMewardIdIsPassedAtOnceAndTheCoinsAreStored() throws Exception {
        authorise(activity);
        String token = preference.getTokenKey();
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        MegoAuthorizer.registerForAuth(recorder);
        authorizer.intializeSDK();
        // With an id already stored, registering and intializeSDK each report success at once, so
        // two calls exist before any looper idle.
        assertEquals(2, recorder.calls.size());

        await(() -> preference.getCoins().length() > 0);
        assertEquals("50", preference.getCoins());
        // The token is unchanged, so the stored id is reused rather than issued again.
        assertEquals(token, preference.getTokenKey());
    }

    @Test
    public void aListenerIsCalledAtOnceAfterAuthorisationUntilUnregistered() throws Exception {
        authorise(activity);
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        MegoAuthorizer.registerForAuth(recorder);
        authorizer.sendSuccessMessage();
        // Registering while authorised calls the listener once and sendSuccessMessage calls it
        // again, both without a looper idle.
        assertEquals(2, recorder.calls.size());

        MegoAuthorizer.UnregisterForAuth(recorder);
        authorizer.sendSuccessMessage();
        // After unregistering, the count stays at 2.
        assertEquals(2, recorder.calls.size());
    }

    @Test
    public void fetchHistoryDataGivesEachKindOfEntry() throws Exception {
        authorise(activity);
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        // Entries print as type, coins and date in milliseconds, in the order the service returns
        // them.
        assertEquals("earn 50 1765000000000,earn 20 1765100000000,earn 10 1765200000000", fetch(authorizer, HistoryType.EARN));
        assertEquals("redeem 30 1765300000000", fetch(authorizer, HistoryType.REDEEM));
        // EARNREDEEM gives the earned entries followed by the redeemed ones; the dates are
        // stripped so only order and kind are compared.
        assertEquals("earn 50,earn 20,earn 10,redeem 30", fetch(authorizer, HistoryType.EARNREDEEM).replaceAll(" 17\\d+", ""));
    }

    @Test
    public void fetchHistoryDataEndsAfterARefusedRequest() throws Exception {
        // A token the service never issued is refused, and the callback still comes once, with an
        // empty list.
        authorise(activity).setTokenKey("not-issued");
        assertEquals("", fetch(new MegoAuthorizer(activity), HistoryType.EARNREDEEM));
    }

    @Test
    public void aNullHistoryResponseEndsTheFetchWithNoEntries() {
        // Offline, so fetchHistoryData sends nothing and the null answers passed in by hand are
        // what end each fetch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        List<Integer> done = new ArrayList<>();
        authorizer.fetchHistoryData(HistoryType.EARN, list -> done.add(list.size()));
        // A null response for the matching request ends the pending fetch with an empty list, so
        // each callback records size 0.
        authorizer.onResponseObtained(null, AuthController.EARNED_DETAIL, false);
        authorizer.fetchHistoryData(HistoryType.REDEEM, list -> done.add(list.size()));
        authorizer.onResponseObtained(null, AuthController.REDEEM_DETAIL, false);
        assertEquals(Arrays.asList(0, 0), done);
    }

    private String fetch(MegoAuthorizer authorizer, HistoryType type) throws InterruptedException {
        List<ArrayList<HistoryData>> done = new ArrayList<>();
        // Waits for exactly one callback and joins its entries; no callback at all fails by
        // timeout.
        authorizer.fetchHistoryData(type, done::add);
        await(() -> done.size() == 1);
        return done.get(0).stream().map(h -> h.type + " " + h.coins + " " + h.date).collect(Collectors.joining(","));
    }

    @Test
    public void offlineEveryRequestShowsTheToastAndSendsNothing() throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        MegoAuthorizer.registerForAuth(recorder);
        authorizer.intializeSDK();
        authorizer.fetchHistoryData(HistoryType.EARN, list -> recorder.calls.add("done"));
        // The sleep and idle give any background answer time to arrive and run before the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The two offline calls show three toasts between them, and no listener or history
        // callback runs.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.calls.isEmpty());
    }
}
