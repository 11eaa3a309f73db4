/*
 * Redeem record for one app, grouping its redeem details in uses, which starts empty.
 */
package mego.auth.history;

import java.util.ArrayList;
import java.util.List;

public class AppRedeemData implements AppListData {

	public String app_image;
	public String app_name;
	public String appid;
	public String total_coins;
	public List<RedeemDataDetail> uses = new ArrayList<RedeemDataDetail>();

}
