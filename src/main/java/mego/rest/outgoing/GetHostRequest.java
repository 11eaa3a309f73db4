/*
 * Fills app id, secret and developer id from the appId, appSecret and devId string resources of
 * the given context.
 */
package mego.rest.outgoing;

import android.content.Context;

import mego.auth.R;

public class GetHostRequest {

    public String appId;
    public String secretKey;
    public String devId;

    public GetHostRequest(Context context) {
        appId = context.getResources().getString(R.string.appId);
        secretKey = context.getResources().getString(R.string.appSecret);
        devId = context.getResources().getString(R.string.devId);
    }
}
