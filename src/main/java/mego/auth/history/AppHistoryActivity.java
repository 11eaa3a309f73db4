/*
 * Shows the earned and redeemed coin history in two lists inside a ViewSwitcher, with two header
 * buttons. onCreate first fills the lists from JSON cached in AuthorisedPreference, then asks
 * AuthController for fresh data. onResponseObtained caches each reply and parses it again into the
 * matching list. The stored page type sets the layout: 1 shows earned history only, 2 shows
 * redeemed history only, and any other value shows both with animations, though only type 3
 * fetches redeem data and lets the buttons switch. HistoryStyle supplies the header color and
 * animations and is read in onCreate.
 */
package mego.auth.history;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.Serializable;

import mego.auth.AuthorisedPreference;
import mego.auth.R;
import mego.rest.AuthController;
import mego.rest.AuthResponse;
import mego.rest.incoming.AppEarnedResponse;
import mego.rest.incoming.AppRedeemResponse;
import mego.rest.outgoing.GetEarnHistory;
import mego.rest.outgoing.GetRedeemHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main History class which shows the earned history and redeemed
 * history.
 * 
 */
public final class AppHistoryActivity extends Activity implements AuthResponse, Serializable, View.OnClickListener {

	private static final long serialVersionUID = 4002589060193549809L;

	public static final String TYPE = "meward_type";

	private ViewSwitcher viewSwitcher;

	private ListView earnListView;
	private ListView redeemListView;

	private TextView inapp_no_data_earn;
	private TextView inapp_no_data_redeem;

	private FrameLayout earn_title;
	private FrameLayout redeem_title;

	private ImageView backButton;

	private View app_first_view;
	private View app_second_view;

	private AppAdaptor earnedAppAdapter;
	private AppAdaptor redeemAppAdapter;

	/**
	 * Page type from AuthorisedPreference, read once in onCreate; 1 is earned only, 2 is redeemed
	 * only, and 3 is both with switching.
	 */
	private int type;

	/**
	 * Child indexes inside viewSwitcher: the earn list is first and the redeem list second.
	 */
	private static final int EARN_VIEW = 0;
	private static final int REDEEM_VIEW = 1;

	private AuthorisedPreference authPreference;

	private Button btn_earn;
	private Button btn_redeem;

	/**
	 * Zero means no header color was set or parsed, so the layout's own colors stay.
	 */
	private int headerColor;

	private RelativeLayout rl_actionbar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		authPreference = new AuthorisedPreference(this);

		type = authPreference.getPageType();
		
		// A missing style color leaves headerColor at 0, and a string that Color.parseColor
		// rejects throws, is caught here and also leaves 0.
		try {
			System.out.println("<<<checking AppHistoryActivity.onCreate() "+HistoryStyle.getInstance());
			System.out.println("<<<checking AppHistoryActivity.onCreate() "+HistoryStyle.getInstance().getHeaderColor());
			if(HistoryStyle.getInstance().getHeaderColor() != null){
				headerColor = Color.parseColor(HistoryStyle.getInstance().getHeaderColor());
				System.out.println("<<<checking AppHistoryActivity.onCreate() "+HistoryStyle.getInstance().getHeaderColor());
			}
		} catch (Exception e) {
			System.out.println("<<<checking AppHistoryActivity.onCreate() getHeaderColor "+e.toString());
		}
		
		setContentView(R.layout.auth_inapp_history_layout);

		rl_actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

		earnListView = (ListView) findViewById(R.id.inapp_earnlist);
		redeemListView = (ListView) findViewById(R.id.inapp_redeemlist);

		earn_title = (FrameLayout) findViewById(R.id.earn_title);
		redeem_title = (FrameLayout) findViewById(R.id.redeem_title);

		backButton = (ImageView) findViewById(R.id.back_button);

		app_first_view = findViewById(R.id.app_first_view);
		app_second_view = findViewById(R.id.app_second_view);

		inapp_no_data_earn = (TextView) findViewById(R.id.inapp_no_data_earn);
		inapp_no_data_redeem = (TextView) findViewById(R.id.inapp_no_data_redeem);

		btn_earn = (Button) findViewById(R.id.app_first_btn);
		btn_redeem = (Button) findViewById(R.id.app_second_btn);

		btn_earn.setOnClickListener(this);
		btn_redeem.setOnClickListener(this);

		backButton.setOnClickListener(this);

		// The cached JSON from the last reply is shown at once, before the request started by
		// fetchData can answer.
		if (!authPreference.getString("earndata").equalsIgnoreCase("")) {
			setEarnData(authPreference.getString("earndata"));
		}

		if (!authPreference.getString("redeemdata").equalsIgnoreCase("")) {
			setRedeemData(authPreference.getString("redeemdata"));
		}

		fetchData();

		setHeader();
		
		// A parsed color of exactly 0, such as "#00000000", is treated as unset and not applied.
		if(headerColor != 0){
			setHeaderColor();
		}
	}
	
	private void setHeaderColor(){
		rl_actionbar.setBackgroundColor(headerColor);
		btn_earn.setBackgroundColor(headerColor);
		btn_redeem.setBackgroundColor(headerColor);
	}

	private void setHeader() {

		// The casts need both tab holders to sit in a LinearLayout, since weight is a LinearLayout
		// parameter.
		LinearLayout.LayoutParams earnlayoutParams = (LinearLayout.LayoutParams) earn_title.getLayoutParams();
		LinearLayout.LayoutParams redeemlayoutParams = (LinearLayout.LayoutParams) redeem_title.getLayoutParams();
		switch (type) {

		case 1:
			// Weight 2 widens the earn tab; the redeem tab keeps the weight from its layout.
			earnlayoutParams.weight = 2;
			app_first_view.setVisibility(View.VISIBLE);
			break;
		case 2:
			redeemlayoutParams.weight = 2;
			app_second_view.setVisibility(View.VISIBLE);
			// Redeem-only pages open on the second child instead of the earn list.
			viewSwitcher.setDisplayedChild(REDEEM_VIEW);
			break;
		default:
			earnlayoutParams.weight = 1;
			redeemlayoutParams.weight = 1;
			app_first_view.setVisibility(View.VISIBLE);
			app_second_view.setVisibility(View.GONE);
			// The in animation falls back to auth_anim_slidetoleft when HistoryStyle holds 0, but
			// the out animation comes only from HistoryStyle. If that value is 0, loading it
			// throws, the exception is swallowed, and neither animation is set.
			try {
				int in_anim = R.anim.auth_anim_slidetoleft;
				System.out.println("<<<checking AppHistoryActivity.setHeader() "+in_anim);
				if(HistoryStyle.getInstance().getInAnimation() != 0){
					System.out.println("<<<checking AppHistoryActivity.setHeader() != 0 ");
					in_anim = HistoryStyle.getInstance().getInAnimation();
				}else{
					System.out.println("<<<checking AppHistoryActivity.setHeader() ==0 ");
				}
				Animation in_animation = AnimationUtils.loadAnimation(this,in_anim);
				Animation out_animation = AnimationUtils.loadAnimation(this,HistoryStyle.getInstance().getOutAnimation());
				viewSwitcher.setInAnimation(in_animation);
				viewSwitcher.setOutAnimation(out_animation);
			} catch (Exception e) {
			}
			break;
		}

	}

	/**
	 * Shows the earn tab's indicator view and hides the redeem one; the caller moves the switcher
	 * itself.
	 */
	private void activateEarn() {

		app_first_view.setVisibility(View.VISIBLE);
		app_second_view.setVisibility(View.GONE);

	}

	private void activateRedeem() {

		app_second_view.setVisibility(View.VISIBLE);
		app_first_view.setVisibility(View.GONE);
	}

	private void setEarnData(String data) {

		// getAppEarnedResponse never returns null, so an empty or unparsable string gives no
		// entries and leaves both the list and its no-data text as they were.
		AppEarnedResponse earnedResponse = getAppEarnedResponse(data);

		if (earnedResponse != null) {
			if (earnedResponse.data != null) {
				if (earnedResponse.data.size() > 0) {
					earnedAppAdapter = new AppAdaptor(this, earnedResponse.data);
					earnListView.setAdapter(earnedAppAdapter);
					inapp_no_data_earn.setVisibility(View.GONE);
				}
			}
		}

	}

	private void setRedeemData(String data) {

		// Same flow for redeem data, which is read from the "used" array.
		AppRedeemResponse redeemResponse = getAppRedeemResponse(data);
		
		if (redeemResponse != null) {
			if (redeemResponse.used != null) {
				if (redeemResponse.used.size() > 0) {
					redeemAppAdapter = new AppAdaptor(this, redeemResponse.used);
					redeemListView.setAdapter(redeemAppAdapter);
					inapp_no_data_redeem.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onResponseObtained(Object response, int responseType, boolean isCachedData) {
		if (responseType == AuthController.EARNED_DETAIL) {

			// The raw reply is cached so that the next onCreate can show it at once. A null reply
			// is not cached, and String.valueOf turns it into "null", which parses to no entries.
			if (response != null) {
				authPreference.setEarnData(response.toString());
			}
			setEarnData(String.valueOf(response));
			
			
			//Fetch Redeem Data
			if(type==3){
				// For type 3, redeem data is only requested once an earned reply has arrived.
				fetchRedeemData();
			}
			
		} else if (responseType == AuthController.REDEEM_DETAIL) {

			if (response != null) {
				authPreference.setRedeemData(response.toString());
			}
			setRedeemData(String.valueOf(response));

		}

	}

	@Override
	public void onErrorObtained(String errormsg, int responseType) {
		
		System.out.println("<<<checking AppHistoryActivity.onErrorObtained() "+errormsg);
		
		if(responseType == AuthController.EARNED_DETAIL){
			
			// Error toasts name the request kind before the message.
			Toast.makeText(this, "EARNED_DETAIL "+errormsg, Toast.LENGTH_SHORT).show();
		}else if(responseType == AuthController.REDEEM_DETAIL){
			
			Toast.makeText(this, "REDEEM_DETAIL "+errormsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parses a JSON array of earned entries. The getString, getLong and getInt calls throw on a
	 * missing or mistyped key, which ends the loop, but the entries added before it are still
	 * returned. For example, a three-entry array whose second entry lacks "coins" yields one
	 * entry.
	 */
	public AppEarnedResponse getAppEarnedResponse(String response) {

		AppEarnedResponse resp = new AppEarnedResponse();

		try {
			JSONArray arrayData = new JSONArray(response);
			for (int i = 0; i < arrayData.length(); i++) {
				AppEarnedData appEarnedData = new AppEarnedData();
				JSONObject o = arrayData.getJSONObject(i);
				appEarnedData.icon = o.getString("icon");
				appEarnedData.title = o.getString("title");
				appEarnedData.datetime = o.getLong("datetime");
				appEarnedData.type = o.getString("type");
				appEarnedData.coins = o.getInt("coins");
				appEarnedData.history_type = o.getString("history_type");
				resp.data.add(appEarnedData);
			}
		} catch (JSONException e) {

		}

		return resp;
	}

	/**
	 * Expects an object whose "used" array holds redeem entries. The optX calls fill missing keys
	 * with empty text or 0, so only a bad top level or a missing "used" array stops the parse,
	 * giving an empty result.
	 */
	public AppRedeemResponse getAppRedeemResponse(String response) {

		JSONArray arrayData = null;

		AppRedeemResponse resp = new AppRedeemResponse();

		try {
			JSONObject object = new JSONObject(response);
			arrayData = object.getJSONArray("used");
			for (int i = 0; i < arrayData.length(); i++) {
				RedeemDataDetail redeemDataDetail = new RedeemDataDetail();

				JSONObject detail = arrayData.getJSONObject(i);
				redeemDataDetail.title = detail.optString("title");
				redeemDataDetail.box_id = detail.optString("box_id");
				redeemDataDetail.coins = detail.optString("coins");
				redeemDataDetail.box_image = detail.optString("box_image");
				redeemDataDetail.timestamp = detail.optLong("timestamp");
				redeemDataDetail.history_type = detail.optString("history_type");

				resp.used.add(redeemDataDetail);

			}
		} catch (JSONException e) {

		}

		return resp;
	}

	private void fetchData() {

		// Type 2 fetches redeem data only; every other type starts with earned data, and type 3
		// then adds redeem data from onResponseObtained.
		switch (type) {
		case 1:
			fetchEarnData();
			break;
		case 2:
			fetchRedeemData();
			break;
		default:
			fetchEarnData();
			break;
		}

	}

	private void fetchEarnData() {

		GetEarnHistory getHistoryData = new GetEarnHistory(this);
		// The controller reports back through this activity's AuthResponse methods, tagged
		// EARNED_DETAIL so that onResponseObtained routes the reply.
		AuthController apiController = new AuthController(this, this, AuthController.EARNED_DETAIL);
		apiController.getEarnedData(getHistoryData);
	}

	private void fetchRedeemData() {

		GetRedeemHistory getRedeemHistory = new GetRedeemHistory(this);
		AuthController apiController = new AuthController(this, this, AuthController.REDEEM_DETAIL);
		apiController.getRedeemData(getRedeemHistory);

	}

	@Override
	public void onClick(View view) {

		if (view == btn_earn) {

			// The earn button acts only for type 3 while the redeem list is shown; showNext from
			// the last of the two children wraps around to the earn list.
			if (type == 3 && viewSwitcher.getDisplayedChild() == REDEEM_VIEW) {
				activateEarn();
				viewSwitcher.showNext();
			}

		} else if (view == btn_redeem) {
			
			// From the earn list, showPrevious wraps around to the second child, the redeem list.
			if (viewSwitcher.getDisplayedChild() == EARN_VIEW) {
				if (type == 3) {
					activateRedeem();
					viewSwitcher.showPrevious();
				}
			}

		} else if (view == backButton) {
			finish();
		}
	}

}
