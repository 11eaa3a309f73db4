/*
 * Checks the flags AuthorisedPreference derives from its stored strings, where a value counts only
 * when it is longer than two characters. Robolectric gives each test a fresh application, so each
 * test starts with nothing stored.
 */
package mego.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorisedPreferenceTest {

    private final AuthorisedPreference preference = new AuthorisedPreference(RuntimeEnvironment.getApplication());

    @Test
    public void pageTypeCountsTheRewardAndShopLinksLongerThanTwoCharacters() {
        // Nothing stored gives page type 0.
        assertEquals(0, preference.getPageType());
        preference.setString(AuthorisedPreference.MegoShop_KEY, "abc");
        // A shop link alone gives 2, and adding the CP rewards link gives 3, so the rewards part
        // adds 1 and the shop part 2.
        assertEquals(2, preference.getPageType());
        preference.setString(AuthorisedPreference.MegoRewardsCP_KEY, "abc");
        assertEquals(3, preference.getPageType());
        preference.setString(AuthorisedPreference.MegoShop_KEY, "ab");
        // Cutting the shop link to two characters removes its 2 and leaves 1.
        assertEquals(1, preference.getPageType());
        preference.setString(AuthorisedPreference.MegoRewardsCP_KEY, "");
        preference.setString(AuthorisedPreference.MegoRewardsINAPP_KEY, "abc");
        // With the CP link cleared, the in-app rewards link alone still gives 1.
        assertEquals(1, preference.getPageType());
    }

    @Test
    public void earningNeedsBothRewardLinks() {
        preference.setString(AuthorisedPreference.MegoRewardsINAPP_KEY, "abc");
        // The in-app link alone does not enable earning; both rewards links are needed.
        assertFalse(preference.isEarnEnabled());
        preference.setString(AuthorisedPreference.MegoRewardsCP_KEY, "abc");
        assertTrue(preference.isEarnEnabled());
        preference.setString(AuthorisedPreference.MegoRewardsINAPP_KEY, "ab");
        // Two characters no longer count, so earning turns off again.
        assertFalse(preference.isEarnEnabled());
    }

    @Test
    public void aMewardIdCountsOnlyWhenLongerThanTwoCharacters() {
        // "ab" has two characters, so it does not count as an id.
        preference.setMewardId("ab");
        assertFalse(preference.isMewardExist());
        preference.setMewardId("abc");
        assertTrue(preference.isMewardExist());
    }
}
