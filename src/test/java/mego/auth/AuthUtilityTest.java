/*
 * Checks AuthUtility's helpers against Robolectric's shadow system services: the connection label
 * taken from the active network and the telephony network type, the mac address read while wifi
 * keeps its enabled state, and date formatting against the format held by HistoryStyle.
 * HistoryStyle is a singleton that outlives a test, so tearDown clears its format to keep later
 * tests on the default pattern.
 */
package mego.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.GregorianCalendar;

import mego.auth.history.HistoryStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HistoryStyle.getInstance().setDateFormat(null);
    }

    @Test
    public void connectionTypeFollowsTheActiveNetwork() {
        // With Robolectric's default network and telephony shadows, the label is "2g".
        assertEquals("2g", AuthUtility.getConnectionType(context));
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        // Each telephony type is paired by index with the label it must produce.
        int[] types = {TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE};
        String[] names = {"3g", "4g", "gprs", "edge 2g"};
        for (int i = 0; i < types.length; i++) {
            telephony.setNetworkType(types[i]);
            assertEquals(names[i], AuthUtility.getConnectionType(context));
        }

        // A connected wifi network is built by hand, and its type name is set by reflection so the
        // network reports WIFI as its name.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("wifi", AuthUtility.getConnectionType(context));
        // With no active network the label is NA, whatever the telephony type is.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NA", AuthUtility.getConnectionType(context));
    }

    @Test
    public void theMobileMacAddressIsReadAndWifiKeepsItsState() {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Both states are tried to show that reading the address leaves wifi enabled or disabled
        // as it found it.
        for (boolean enabled : new boolean[] {true, false}) {
            wifi.setWifiEnabled(enabled);
            assertEquals(wifi.getConnectionInfo().getMacAddress(), AuthUtility.getMacAddrMobileData(context));
            assertEquals(enabled, wifi.isWifiEnabled());
        }
    }

    @Test
    public void dateTakesTheStyleFormatOnlyWhenLongerThanTwoCharacters() {
        long time = new GregorianCalendar(2025, 11, 6, 12, 0).getTimeInMillis();
        // With no style format set, the default dd/MM/yy pattern applies.
        assertEquals("06/12/25", AuthUtility.getDate(time));
        HistoryStyle.getInstance().setDateFormat("yyyy-MM-dd");
        assertEquals("2025-12-06", AuthUtility.getDate(time));
        // "yy" has only two characters, so it is ignored and the default pattern comes back.
        HistoryStyle.getInstance().setDateFormat("yy");
        assertEquals("06/12/25", AuthUtility.getDate(time));
    }
}
