/*
 * Reads the saved token key and meward id from AuthorisedPreference at construction, giving the
 * two fields of a coins request.
 */
package mego.rest.outgoing;

import android.content.Context;

import mego.auth.AuthorisedPreference;

public class GetCoinsRequest {

    public String tokenkey;
    public String mewardid;

    public GetCoinsRequest(Context context) {
        AuthorisedPreference authorisedPrefrence = new AuthorisedPreference(context);
        tokenkey = authorisedPrefrence.getTokenKey();
        mewardid = authorisedPrefrence.getMewardId();
    }

}
