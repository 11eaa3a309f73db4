/*
 * Holds earned entries in a list that starts empty instead of null.
 */
package mego.rest.incoming;

import java.util.ArrayList;
import java.util.List;

import mego.auth.history.AppEarnedData;
import mego.auth.history.AppListData;

public final class AppEarnedResponse implements AppListData{
    public List<AppEarnedData> data=new ArrayList<>();
}
