/*
 * Feeds a ListView with history rows, either earned entries or redeemed entries, from one list of
 * AppListData. getView checks each item's concrete class, inflates the shared row layout only when
 * no recycled view is given, and keeps the row's child views in a holder stored as the view tag.
 * It then fills in the icon, action badge, title, formatted date and coin text. Icons come from
 * the ImageLoader for remote images, or from fixed drawables chosen by the entry's history_type.
 */
package mego.auth.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mego.auth.AuthUtility;
import mego.auth.R;
import mego.auth.imageloader.ImageLoader;

public final class AppAdaptor extends BaseAdapter {

	/**
	 * Rows are read by index from the very list passed to the constructor, so later changes to
	 * that list show up on the next bind.
	 */
	private List<? extends AppListData> list;
	private LayoutInflater mlayouInflater;
	private Context context;
	private ImageLoader imageLoader;
	private String currencyUrl;

	protected AppAdaptor(Context mcontext, List<? extends AppListData> appListData) {
		context = mcontext;
		list = appListData;
		mlayouInflater = LayoutInflater.from(mcontext);
		imageLoader = new ImageLoader(mcontext.getApplicationContext());
	}

	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		int count = list != null ? list.size() : 0;
		System.out.println("got value is here 44  " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the entry; the entry has to be read from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolderEarnedData holderEarned;
		ViewHolderRedeemData holderRedeem;

		// The entry's class decides which holder and which fields are used; an entry that is
		// neither class leaves convertView as it was passed in, which may be null.
		AppListData data = list.get(postion);
		if (data instanceof AppEarnedData) {
			AppEarnedData appEarnedData = (AppEarnedData) data;

			// Inflate and look up the children only for a fresh row; a recycled row already
			// carries its holder in its tag.
			if (convertView == null) {
				convertView = mlayouInflater.inflate(R.layout.auth_inapp_campaign_layout, null);
				holderEarned = new ViewHolderEarnedData();
				holderEarned.appicon = (ImageView) convertView.findViewById(R.id.image);
				holderEarned.title = (TextView) convertView.findViewById(R.id.title);
				holderEarned.desc = (TextView) convertView.findViewById(R.id.desc);
				holderEarned.choice = (ImageButton) convertView.findViewById(R.id.choice_image);
				holderEarned.credits = (TextView) convertView.findViewById(R.id.earnedcredits);
				holderEarned.desclayout = (LinearLayout) convertView.findViewById(R.id.description);
				holderEarned.appIconholderlayout = (LinearLayout) convertView.findViewById(R.id.app_icon_holder);

				convertView.setTag(holderEarned);
			} else {

				holderEarned = (ViewHolderEarnedData) convertView.getTag();

			}
			// "meward" entries load the remote icon with a transparent placeholder, and the action
			// type picks the badge: install, one-way share or two-way share, matched ignoring
			// case.
			if (appEarnedData.history_type.equalsIgnoreCase("meward")) {
				imageLoader.DisplayImage(appEarnedData.getImageurl(),
						R.drawable.auth_transp, holderEarned.appicon);

				if (appEarnedData.getActiontype().equalsIgnoreCase("install")) {
					holderEarned.choice
							.setImageResource(R.drawable.auth_choice_download);
				} else if (appEarnedData.getActiontype().equalsIgnoreCase(
						"onewayShare")) {
					holderEarned.choice
							.setImageResource(R.drawable.auth_choice_share);
				} else if (appEarnedData.getActiontype().equalsIgnoreCase(
						"twowayShare")) {
					holderEarned.choice
							.setImageResource(R.drawable.auth_choice_share2);
				}
			} else if (appEarnedData.history_type.equalsIgnoreCase("gift")) {
				// Gift, earn and inapp entries use fixed local icons and make no image request.
				holderEarned.appicon.setImageResource(R.drawable.auth_giftgray_icon);
				holderEarned.choice.setImageResource(R.drawable.auth_choice_gift);
			} else if (appEarnedData.history_type.equalsIgnoreCase("earn")) {
				holderEarned.appicon.setImageResource(R.drawable.auth_earn_icon);
				holderEarned.choice.setImageResource(R.drawable.auth_choice_coin);
			} else if (appEarnedData.history_type.equalsIgnoreCase("inapp")) {
				holderEarned.appicon.setImageResource(R.drawable.auth_event_icon);
				holderEarned.choice.setImageResource(R.drawable.auth_choice_action);
			}

			holderEarned.title.setText(appEarnedData.getTitle().trim());
			// The subtitle is the entry's datetime as a long, turned into display text by
			// AuthUtility.getDate.
			holderEarned.desc.setText(AuthUtility.getDate(appEarnedData.getSubtitle()));

			// Coins are kept as an int and become text through getCreditpoint, so 25 is shown as
			// "25".
			holderEarned.credits.setText(appEarnedData.getCreditpoint().trim());
		} else if (data instanceof RedeemDataDetail) {
			RedeemDataDetail redeemDataDetail = (RedeemDataDetail) data;
			if (convertView == null) {
				convertView = mlayouInflater.inflate(R.layout.auth_inapp_campaign_layout, null);
				holderRedeem = new ViewHolderRedeemData();
				holderRedeem.appicon = (ImageView) convertView.findViewById(R.id.image);
				holderRedeem.title = (TextView) convertView.findViewById(R.id.title);
				holderRedeem.desc = (TextView) convertView.findViewById(R.id.desc);
				holderRedeem.choice = (ImageButton) convertView.findViewById(R.id.choice_image);
				holderRedeem.credits = (TextView) convertView.findViewById(R.id.earnedcredits);
				holderRedeem.desclayout = (LinearLayout) convertView.findViewById(R.id.description);
				holderRedeem.appIconholderlayout = (LinearLayout) convertView.findViewById(R.id.app_icon_holder);

				convertView.setTag(holderRedeem);
			} else {
				holderRedeem = (ViewHolderRedeemData) convertView.getTag();

			}
			// For redeem rows, "coins" entries load box_image remotely, while gift and
			// mewards_inapp entries use fixed drawables.
			if (redeemDataDetail.history_type.equalsIgnoreCase("coins")) {

				imageLoader.DisplayImage(redeemDataDetail.box_image,
						R.drawable.auth_transp, holderRedeem.appicon);

				holderRedeem.choice.setImageResource(R.drawable.auth_choice_coin);
			} else if (redeemDataDetail.history_type.equalsIgnoreCase("gift")) {

				holderRedeem.appicon.setImageResource(R.drawable.auth_giftgray_icon);
				holderRedeem.choice.setImageResource(R.drawable.auth_choice_gift);
			} else if (redeemDataDetail.history_type.equalsIgnoreCase("mewards_inapp")) {

				holderRedeem.appicon.setImageResource(R.drawable.auth_event_icon);
				holderRedeem.choice.setImageResource(R.drawable.auth_choice_action);
			}

			holderRedeem.title.setText(redeemDataDetail.title.trim());

			holderRedeem.desc.setText(AuthUtility.getDate(redeemDataDetail.timestamp));

			// Redeem coin values are strings taken straight from the JSON and shown trimmed.
			holderRedeem.credits.setText(redeemDataDetail.coins.trim());

		}
		return convertView;
	}

	/**
	 * Holds the child views of one earned row, so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolderEarnedData {

		private ImageView appicon;
		private TextView title;
		private TextView desc;
		private ImageButton choice;
		private TextView credits;
		private LinearLayout desclayout;
		private LinearLayout appIconholderlayout;

	}

	/**
	 * Has the same view slots as the earned holder and is stored in the tag of rows inflated for
	 * redeem entries.
	 */
	private class ViewHolderRedeemData {

		private ImageView appicon;
		private TextView title;
		private TextView desc;
		private ImageButton choice;
		private TextView credits;
		private LinearLayout desclayout;
		private LinearLayout appIconholderlayout;

	}

}
