/*
 * Takes the token key and meward id from AuthorisedPreference at construction to form the fields
 * of a redeem-history request.
 */
package mego.rest.outgoing;

import android.content.Context;

import mego.auth.AuthorisedPreference;

public class GetRedeemHistory {

    public String tokenkey;
    public String mewardid;

    public GetRedeemHistory(Context context) {
        AuthorisedPreference authorisedPrefrence = new AuthorisedPreference(context);
        this.tokenkey = authorisedPrefrence.getTokenKey();
        this.mewardid = authorisedPrefrence.getMewardId();
    }
}
