package cn.velrorix.majorbox.UMShare;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a link through Android's share sheet: the user picks the app to send it with.
 */
public class UMShareUtil {
	private Activity activity;

	public UMShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void shareURL(UMShareContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
		// Before the page has loaded there is no title: the link goes alone.
		intent.putExtra(Intent.EXTRA_TEXT, content.title == null ? content.url : content.title + "\n" + content.url);
		activity.startActivity(Intent.createChooser(intent, content.title));
	}
}
