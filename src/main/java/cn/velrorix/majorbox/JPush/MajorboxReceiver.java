/*
 * Receives broadcasts sent with this class's own action string, parses the extra JSON into an
 * Action with Gson, and reacts only to "action_logout". On that action it clears local data, and
 * when the app is in the foreground it first shows a non-cancelable dialog whose button restarts
 * PreActivity in a fresh task.
 */
package cn.velrorix.majorbox.JPush;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import cn.velrorix.majorbox.Bean.Action;
import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import com.google.gson.Gson;

public class MajorboxReceiver extends BroadcastReceiver{

	public static final String MAJORBOX_MESSAGE_RECEIVE_ACTION = "cn.velrorix.majorbox.JPush.MajorboxReceiver";
	public static final String MAJORBOX_MESSAGE = MAJORBOX_MESSAGE_RECEIVE_ACTION + ".message";
	public static final String MAJORBOX_EXTRA = MAJORBOX_MESSAGE_RECEIVE_ACTION + ".extra";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if(MAJORBOX_MESSAGE_RECEIVE_ACTION.equals(intent.getAction())){
			String message = intent.getStringExtra(MAJORBOX_MESSAGE);
			String extraStr = intent.getStringExtra(MAJORBOX_EXTRA);
			LogUtils.e(extraStr);
			
			if(extraStr != null){
				Action action = extractJSON(extraStr);
				if(action != null && "action_logout".equals(action.getAction())){
					// 前台时显示对话框
					if(Utility.isAppOnForeground(context)){
						LogUtils.i("isforeground");
						showLogoutDialog(context, action.getTime());
					}
					// Runs right after the dialog is shown, not when the user taps it, and runs
					// whether or not the app was in the foreground.
					Utility.clearLocalData(context);
				}
			}
		}
	}
	
	private Action extractJSON(String extraStr){
		Gson gson = new Gson();
		// An empty extra string makes fromJson return null, which the caller's null check covers.
		return gson.fromJson(extraStr, Action.class);
	}
	
	private void showLogoutDialog(final Context context, String time){
		LogUtils.d("context:" + context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The time is appended directly after the login_again text, with no separator added here.
		builder.setMessage(new StringBuilder()
				.append(Utility.getStringValue(R.string.login_again))
				.append(time)
				.toString());
		builder.setCancelable(false);
		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, PreActivity.class);
						// NEW_TASK is needed because the receiver's context is not an activity;
						// CLEAR_TASK drops the existing back stack so the user starts over at
						// PreActivity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		// A system alert window lets the dialog appear from the receiver's non-activity context,
		// over whatever is on screen.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

}
