/*
 * Drives the library end to end the way a host app would. It points AuthController's static urls
 * at the service named by the mego.url property, authorises through intializeSDK, waits for the
 * stored coin count, fetches the combined earned and redeemed history, then opens the history
 * screen the library starts and prints its rows. Every answer arrives through a callback posted to
 * the main looper, so waitFor idles that looper between checks. The steps must run in this order:
 * each later request needs the id stored by authorisation.
 */
package megoexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mego.auth.AuthMewardUpdater;
import mego.auth.AuthorisedPreference;
import mego.auth.IAuthorized;
import mego.auth.IUpdateChange;
import mego.auth.MegoAuthorizer;
import mego.auth.R;
import mego.auth.history.AppHistoryActivity;
import mego.auth.history.HistoryData;
import mego.rest.AuthController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's use of the library, under Robolectric, against the Mego service at the url of the
 * system property mego.url (the stand-in in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class MegoExample {

    @Test
    public void run() throws Exception {
        String url = System.getProperty("mego.url", "http://127.0.0.1:8089/");
        // Both url fields are static state that the library's requests read, so they are set
        // before the first intializeSDK call; the host-name path is built on the same base url.
        AuthController.GET_HOST_URL = url + "host_manager/HostName/GetHostName";
        AuthController.AUTH_URL = url + AuthController.AUTH_EXTENSION;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MegoAuthorizer authorizer = new MegoAuthorizer(activity);
        // A one-element array lets the anonymous listener set the flag, because a captured local
        // must be effectively final.
        final boolean[] authorised = {false};
        MegoAuthorizer.registerForAuth(new IAuthorized() {
            public void onSucessAuthorization(String mewardId, String tokenKey, String message) {
                System.out.println("example: authorised, meward id " + mewardId + ", token " + tokenKey + ", installed " + message);
                authorised[0] = true;
            }

            public void onFailureAuthorization(String message) {
                System.out.println("example: authorisation failed " + message);
            }
        });
        AuthMewardUpdater.getInstance().register(new IUpdateChange() {
            public void onUserChange(String mewardId, String tokenKey) {
                System.out.println("example: user changed to " + mewardId + ", token " + tokenKey);
            }
        });
        // The first call authorises, and the listener registered above sets the flag when success
        // is reported.
        authorizer.intializeSDK();
        waitFor(() -> authorised[0]);

        final AuthorisedPreference preference = new AuthorisedPreference(activity);
        // A second call, made once an id is stored, is the one that stores the coin count that the
        // wait below checks for; the first call leaves the coins empty.
        authorizer.intializeSDK();
        waitFor(() -> preference.getCoins().length() > 0);
        System.out.println("example: coins " + preference.getCoins());

        final ArrayList<HistoryData> history = new ArrayList<>();
        authorizer.fetchHistoryData(MegoAuthorizer.HistoryType.EARNREDEEM, new MegoAuthorizer.IFetchHistory() {
            public void ondone(ArrayList<HistoryData> historyDatas) {
                history.addAll(historyDatas);
                // A trailing null marks that the callback ran, so the wait can tell an empty
                // answer from no answer yet; the print loop skips it.
                history.add(null);
            }
        });
        waitFor(() -> history.contains(null));
        for (HistoryData entry : history)
            if (entry != null)
                System.out.println("example: history " + entry.type + " " + entry.date + " " + entry.coins);

        MegoAuthorizer.getHistory(activity);
        // Under Robolectric, getHistory only records the intent it starts, so the screen is built
        // here from that recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AppHistoryActivity.class, intent).setup().get();
        final ListView earned = screen.findViewById(R.id.inapp_earnlist);
        final ListView redeemed = screen.findViewById(R.id.inapp_redeemlist);
        // The lists' adapters may be set only after the screen's own requests come back, so rows
        // are read only once both lists have one.
        waitFor(() -> earned.getAdapter() != null && redeemed.getAdapter() != null);
        printRows("earned", earned);
        printRows("redeemed", redeemed);
    }

    /**
     * Each row comes from getView with no recycled view, so it is inflated fresh and can be read
     * without being laid out on screen.
     */
    private static void printRows(String list, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            System.out.println("example: screen " + list + " row: " + text(row, R.id.title) + " | " + text(row, R.id.desc) + " | " + text(row, R.id.earnedcredits));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition about every 10 ms for at most 15 seconds, idling the main looper
        // each time so callbacks posted from background threads run on this thread.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // The condition is checked once more after the loop, so an answer delivered by the last
        // idle still counts and only a real timeout fails.
        if (!done.getAsBoolean())
            throw new AssertionError("no answer from the Mego service at " + System.getProperty("mego.url"));
    }
}
