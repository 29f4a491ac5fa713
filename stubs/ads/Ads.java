// Stand-in for the ad network: the banners are the layout's ad views; a banner click, an
// interstitial and a rewarded ad each show a plain dialog. It counts what it showed.
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class Ads {
	/** Told when a rewarded ad has been watched to its end (its dialog closed with its button). */
	public interface RewardListener {
		void onReward();
	}

	public static int clicks;
	public static int interstitials;
	public static int rewards;

	private Ads() {}

	/** A banner click opens the advertiser's page. */
	public static void bannerClicked(Activity activity) {
		clicks++;
		show(activity, "Ad: the advertiser's page", null);
	}

	public static void showInterstitial(Activity activity) {
		interstitials++;
		show(activity, "Ad", null);
	}

	/** Cancelling the dialog (back key) skips the ad and gives nothing. */
	public static void showRewarded(Activity activity, final RewardListener listener) {
		show(activity, "Ad with a reward", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				rewards++;
				listener.onReward();
			}
		});
	}

	private static void show(Activity activity, String text, DialogInterface.OnClickListener close) {
		new AlertDialog.Builder(activity).setMessage(text).setNeutralButton("Close", close).show();
	}
}
