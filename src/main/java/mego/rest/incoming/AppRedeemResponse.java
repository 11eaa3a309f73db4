/*
 * Holds redeemed entries in the used list, which starts empty instead of null.
 */
package mego.rest.incoming;

import java.util.ArrayList;
import java.util.List;

import mego.auth.history.AppListData;
import mego.auth.history.RedeemDataDetail;

public class AppRedeemResponse implements AppListData {
    public List<RedeemDataDetail> used=new ArrayList<>();
}
