/*
 * Checks the history screen: the layout's views, the rows AppAdaptor builds for earned and
 * redeemed entries, and how AppHistoryActivity chooses tabs and lists from the stored page type.
 * Most tests authorise the host against MegoServiceStub, clear chosen links to set the page type,
 * call MegoAuthorizer.getHistory and build the activity from the intent it recorded. Others work
 * offline from cached responses or null answers to check the empty-list paths. HistoryStyle is a
 * singleton, so tearDown resets its date format and header colour.
 */
package mego.auth.history;

import static mego.auth.MegoTestSupport.await;
import static mego.auth.MegoTestSupport.authorise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import megostub.MegoServiceStub;
import mego.auth.AuthorisedPreference;
import mego.auth.MegoAuthorizer;
import mego.auth.MegoTestSupport;
import mego.auth.R;
import mego.rest.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    private MegoServiceStub service;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        service = MegoTestSupport.startService();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop();
        HistoryStyle.getInstance().setDateFormat(null);
        // The cast selects the String overload of setHeaderColor.
        HistoryStyle.getInstance().setHeaderColor((String) null);
    }

    /**
     * getHistory only records an intent here, so the screen is built from it after checking that
     * it targets AppHistoryActivity.
     */
    private AppHistoryActivity started() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppHistoryActivity.class, intent).setup().get();
    }

    /**
     * Authorising stores all three links (type 3); clearing the shop link gives type 1, and
     * clearing both rewards links gives type 2.
     */
    private AppHistoryActivity open(String... linksOff) throws InterruptedException {
        AuthorisedPreference preference = authorise(host);
        for (String key : linksOff)
            preference.setString(key, "");
        MegoAuthorizer.getHistory(host);
        return started();
    }

    private static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Waits for the adapter, then joins each row's title with semicolons, building every row fresh
     * through getView.
     */
    private static String rows(ListView list) throws InterruptedException {
        await(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.append(text(list.getAdapter().getView(i, null, list), R.id.title)).append(";");
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static float weight(Activity screen, int id) {
        return ((LinearLayout.LayoutParams) screen.findViewById(id).getLayoutParams()).weight;
    }

    /**
     * Reads, through the drawable's shadow, which resource the image view was set from.
     */
    private static int resource(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theHistoryLayoutInflatesWithEveryView() {
        View screen = LayoutInflater.from(host).inflate(R.layout.auth_inapp_history_layout, null);
        for (int id : new int[] {R.id.rl_actionbar, R.id.back_button, R.id.earn_title, R.id.redeem_title, R.id.app_first_btn,
                R.id.app_second_btn, R.id.app_first_view, R.id.app_second_view})
            assertNotNull(screen.findViewById(id));
        ViewSwitcher switcher = screen.findViewById(R.id.viewSwitcher);
        // The switcher's first child holds the earned list and its no-data label, the second the
        // redeemed ones.
        ViewGroup earned = (ViewGroup) switcher.getChildAt(0);
        ViewGroup redeemed = (ViewGroup) switcher.getChildAt(1);
        assertNotNull(earned.findViewById(R.id.inapp_earnlist));
        assertNotNull(earned.findViewById(R.id.inapp_no_data_earn));
        assertNotNull(redeemed.findViewById(R.id.inapp_redeemlist));
        assertNotNull(redeemed.findViewById(R.id.inapp_no_data_redeem));
    }

    @Test
    public void anEarnedMewardRowShowsItsTitleDateCreditsAndRemoteIcon() throws Exception {
        AppEarnedData data = new AppEarnedData();
        // Spaces around the title show that the row trims it.
        data.title = " Word Garden ";
        data.icon = service.baseUrl() + "icons/meward_app.png";
        data.datetime = 1765000000000L;
        data.type = "install";
        data.coins = 50;
        data.history_type = "meward";
        View row = new AppAdaptor(host, Collections.singletonList(data)).getView(0, null, null);

        assertEquals("Word Garden", text(row, R.id.title));
        // The expected text uses the default dd/MM/yy pattern in the same time zone as the row, so
        // the check holds in any zone.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date(data.datetime)), text(row, R.id.desc));
        assertEquals("50", text(row, R.id.earnedcredits));
        // An install entry under meward history shows the download choice image.
        assertEquals(R.drawable.auth_choice_download, resource(row, R.id.choice_image));
        ImageView icon = row.findViewById(R.id.image);
        // The icon loads asynchronously from the service through the image loader; the wait ends
        // once the served bitmap, with the expected width, has replaced the placeholder.
        await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 20);
    }

    @Test
    public void rowImagesFollowTheHistoryAndActionType() {
        // Each pair is history type and action type: the two meward rows differ only by action
        // type, and the other three only by history type.
        String[][] earned = {{"meward", "onewayShare"}, {"meward", "twowayShare"}, {"gift", ""}, {"earn", ""}, {"inapp", ""}};
        AppEarnedData[] earnedRows = new AppEarnedData[earned.length];
        for (int i = 0; i < earned.length; i++) {
            earnedRows[i] = new AppEarnedData();
            earnedRows[i].title = "t";
            earnedRows[i].history_type = earned[i][0];
            earnedRows[i].type = earned[i][1];
        }
        AppAdaptor adaptor = new AppAdaptor(host, Arrays.asList(earnedRows));
        int[] choices = {R.drawable.auth_choice_share, R.drawable.auth_choice_share2, R.drawable.auth_choice_gift,
                R.drawable.auth_choice_coin, R.drawable.auth_choice_action};
        // Meward rows get the transparent icon when no url is set, while gift, earn and inapp rows
        // get fixed icons.
        int[] icons = {R.drawable.auth_transp, R.drawable.auth_transp, R.drawable.auth_giftgray_icon,
                R.drawable.auth_earn_icon, R.drawable.auth_event_icon};
        for (int i = 0; i < earned.length; i++) {
            View row = adaptor.getView(i, null, null);
            assertEquals(choices[i], resource(row, R.id.choice_image));
            assertEquals(icons[i], resource(row, R.id.image));
        }

        String[] redeemed = {"coins", "gift", "mewards_inapp"};
        RedeemDataDetail[] redeemedRows = new RedeemDataDetail[redeemed.length];
        for (int i = 0; i < redeemed.length; i++) {
            redeemedRows[i] = new RedeemDataDetail();
            redeemedRows[i].title = "t";
            redeemedRows[i].coins = "5";
            // An empty box image means the fixed icon for each history type is what the row shows.
            redeemedRows[i].box_image = "";
            redeemedRows[i].history_type = redeemed[i];
        }
        adaptor = new AppAdaptor(host, Arrays.asList(redeemedRows));
        int[] redeemChoices = {R.drawable.auth_choice_coin, R.drawable.auth_choice_gift, R.drawable.auth_choice_action};
        int[] redeemIcons = {R.drawable.auth_transp, R.drawable.auth_giftgray_icon, R.drawable.auth_event_icon};
        for (int i = 0; i < redeemed.length; i++) {
            View row = adaptor.getView(i, null, null);
            assertEquals(redeemChoices[i], resource(row, R.id.choice_image));
            assertEquals(redeemIcons[i], resource(row, R.id.image));
        }
    }

    @Test
    public void pageTypeZeroShowsTheToastInsteadOfTheScreen() {
        // Nothing stored gives page type 0, so no activity starts and a toast is shown instead.
        MegoAuthorizer.getHistory(host);
        assertEquals("Oops! No History zone enabled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pageTypeOneShowsTheEarnedTabOnlyAndTheBackButtonCloses() throws Exception {
        AppHistoryActivity screen = open(AuthorisedPreference.MegoShop_KEY);
        // Type 1 fills only the earned list, and the earned title takes the full weight of 2 while
        // the redeem title gets 0.
        assertEquals("Installed Word Garden;Daily bonus;Gift from a friend;", rows(list(screen, R.id.inapp_earnlist)));
        assertEquals(2, weight(screen, R.id.earn_title), 0);
        assertEquals(0, weight(screen, R.id.redeem_title), 0);
        assertEquals(View.GONE, screen.findViewById(R.id.inapp_no_data_earn).getVisibility());
        // The raw earned response is cached in preferences under EARNDATA.
        assertTrue(new AuthorisedPreference(host).getString(AuthorisedPreference.EARNDATA).contains("Daily bonus"));
        // The redeemed list gets no adapter in type 1.
        assertNull(list(screen, R.id.inapp_redeemlist).getAdapter());

        screen.findViewById(R.id.back_button).performClick();
        // The back button finishes the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageTypeTwoShowsTheRedeemedList() throws Exception {
        AppHistoryActivity screen = open(AuthorisedPreference.MegoRewardsINAPP_KEY, AuthorisedPreference.MegoRewardsCP_KEY);
        assertEquals("Coin box;", rows(list(screen, R.id.inapp_redeemlist)));
        // Type 2 shows the switcher's redeemed child at once.
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals(0, weight(screen, R.id.earn_title), 0);
        assertEquals(2, weight(screen, R.id.redeem_title), 0);
        assertTrue(new AuthorisedPreference(host).getString(AuthorisedPreference.REDEEMDATA).contains("Coin box"));
    }

    @Test
    public void pageTypeThreeShowsBothTabsAndFetchesRedeemedAfterEarned() throws Exception {
        AppHistoryActivity screen = open();
        assertEquals("Installed Word Garden;Daily bonus;Gift from a friend;", rows(list(screen, R.id.inapp_earnlist)));
        assertEquals("Coin box;", rows(list(screen, R.id.inapp_redeemlist)));
        // With both tabs shown, each title gets a weight of 1.
        assertEquals(1, weight(screen, R.id.earn_title), 0);
        assertEquals(1, weight(screen, R.id.redeem_title), 0);
    }

    @Test
    public void theTabsSwitchTheList() throws Exception {
        AppHistoryActivity screen = open();
        ViewSwitcher switcher = screen.findViewById(R.id.viewSwitcher);
        // The second button shows child 1 with its marker view, and the first button switches
        // back.
        screen.findViewById(R.id.app_second_btn).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_second_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.app_first_view).getVisibility());
        screen.findViewById(R.id.app_first_btn).performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_first_view).getVisibility());
    }

    @Test
    public void theStyleSetsTheHeaderColourAndTheRowsDateFormat() throws Exception {
        authorise(host);
        // The colour string and date format go into HistoryStyle before the screen starts.
        MegoAuthorizer.getHistory(host, "#FF0000", "yyyy-MM-dd", 0, 0);
        AppHistoryActivity screen = started();
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.rl_actionbar).getBackground()).getColor());
        rows(list(screen, R.id.inapp_earnlist));
        View row = list(screen, R.id.inapp_earnlist).getAdapter().getView(0, null, null);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1765000000000L)), text(row, R.id.desc));

        // Given a string resource id in place of a colour string, the header shows #37474F.
        MegoAuthorizer.getHistory(host, R.string.store, null, 0, 0);
        screen = started();
        assertEquals(Color.parseColor("#37474F"), ((ColorDrawable) screen.findViewById(R.id.rl_actionbar).getBackground()).getColor());
    }

    @Test
    public void cachedResponsesShowAtOnceAndAnEmptyListKeepsTheNoDataLabel() {
        AuthorisedPreference preference = new AuthorisedPreference(host);
        // The shop and in-app rewards links give page type 3, and offline only the cached
        // responses fill the lists.
        preference.setString(AuthorisedPreference.MegoShop_KEY, "abc");
        preference.setString(AuthorisedPreference.MegoRewardsINAPP_KEY, "abc");
        preference.setEarnData("[{\"icon\":\"\",\"title\":\"Cached\",\"datetime\":0,\"type\":\"\",\"coins\":5,\"history_type\":\"earn\"}]");
        // A cached redeem response with an empty used array sets no adapter and leaves the no-data
        // label visible.
        preference.setRedeemData("{\"used\":[]}");
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MegoAuthorizer.getHistory(host);
        AppHistoryActivity screen = started();

        assertEquals(1, list(screen, R.id.inapp_earnlist).getAdapter().getCount());
        assertNull(list(screen, R.id.inapp_redeemlist).getAdapter());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inapp_no_data_redeem).getVisibility());
    }

    @Test
    public void nullResponsesAndListsShowNoRows() {
        AuthorisedPreference preference = new AuthorisedPreference(host);
        preference.setString(AuthorisedPreference.MegoShop_KEY, "abc");
        preference.setString(AuthorisedPreference.MegoRewardsINAPP_KEY, "abc");
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MegoAuthorizer.getHistory(host);
        AppHistoryActivity screen = started();
        // Null answers for both requests leave both lists without adapters and both no-data labels
        // visible.
        screen.onResponseObtained(null, AuthController.EARNED_DETAIL, false);
        screen.onResponseObtained(null, AuthController.REDEEM_DETAIL, false);

        assertNull(list(screen, R.id.inapp_earnlist).getAdapter());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inapp_no_data_earn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inapp_no_data_redeem).getVisibility());
        // A null list gives an adapter count of 0.
        assertEquals(0, new AppAdaptor(screen, null).getCount());
    }

    @Test
    public void aFailedRequestShowsItsToast() throws Exception {
        // The service refuses the unissued token, and with the shop link cleared only the earned
        // request is sent; its toast names the request and shows a null message.
        authorise(host).setTokenKey("not-issued");
        new AuthorisedPreference(host).setString(AuthorisedPreference.MegoShop_KEY, "");
        MegoAuthorizer.getHistory(host);
        started();
        await(() -> "EARNED_DETAIL null".equals(ShadowToast.getTextOfLatestToast()));
    }
}
