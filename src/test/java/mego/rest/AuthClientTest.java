/*
 * Checks how AuthClient turns each request type into a JSON body, using the app id, secret and
 * device id from the test app. The history and coin requests also carry the meward id and token,
 * which the first test stores in AuthorisedPreference before it creates those requests. The second
 * test checks that keys and JSON text are read from the test app's assets, and that a missing name
 * gives null.
 */
package mego.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import mego.auth.AuthorisedPreference;
import mego.rest.outgoing.AuthorizationRequest;
import mego.rest.outgoing.GetCoinsRequest;
import mego.rest.outgoing.GetEarnHistory;
import mego.rest.outgoing.GetHostRequest;
import mego.rest.outgoing.GetRedeemHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachRequestBecomesTheJsonOfItsAction() throws Exception {
        AuthorisedPreference preference = new AuthorisedPreference(activity);
        preference.setMewardId("MW1");
        preference.setTokenKey("T1");
        // Only getJsonRequest is called on this client, so its other arguments are left empty,
        // null or zero.
        AuthClient client = new AuthClient(activity, "", null, 0, null);

        JSONObject auth = new JSONObject(client.getJsonRequest(new AuthorizationRequest(activity)));
        // Joining the fields with spaces lets one assertion check all seven of them in a fixed
        // order.
        assertEquals("Authentication demo_app_id demo_app_secret demo_dev_id 1 2g Android",
                String.join(" ", auth.getString("action"), auth.getString("appid"), auth.getString("secretkey"),
                        auth.getString("devid"), auth.getString("store"), auth.getString("connectiontype"), auth.getString("os")));
        // The width is compared with the display metrics rather than a fixed number, because it
        // follows the screen Robolectric sets up.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, auth.getInt("width"));

        // Comparing exact strings also fixes the order of the keys in the output.
        assertEquals("{\"action\":\"GetHostName\",\"appid\":\"demo_app_id\",\"secretkey\":\"demo_app_secret\",\"devid\":\"demo_dev_id\"}",
                client.getJsonRequest(new GetHostRequest(activity)));
        assertEquals("{\"action\":\"EarnHistory\",\"mewardid\":\"MW1\",\"tokenkey\":\"T1\"}", client.getJsonRequest(new GetEarnHistory(activity)));
        assertEquals("{\"action\":\"RedeemHistory\",\"mewardid\":\"MW1\",\"tokenkey\":\"T1\"}", client.getJsonRequest(new GetRedeemHistory(activity)));
        assertEquals("{\"action\":\"Getcoins\",\"mewardid\":\"MW1\",\"tokenkey\":\"T1\"}", client.getJsonRequest(new GetCoinsRequest(activity)));
        // A value that is not one of the request objects gives an empty JSON object.
        assertEquals("{}", client.getJsonRequest("other"));
    }

    @Test
    public void keysAndJsonAreReadFromTheAppsAssets() {
        AuthorizationRequest request = new AuthorizationRequest(activity);
        assertEquals("test-key", request.getKey("api_key"));
        assertNull(request.getKey("missing"));
        // The trailing newline shows that the asset text is returned as stored in the file.
        assertEquals("{\"offer\": 1}\n", AuthClient.loadJSONFromAsset(activity, "offers"));
        assertNull(AuthClient.loadJSONFromAsset(activity, "missing"));
    }
}
