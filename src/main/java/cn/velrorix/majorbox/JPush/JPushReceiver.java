package cn.velrorix.majorbox.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.StartActivity;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

/**
 * Receives the push service's broadcasts and the daily alarm of Utility.setAlarmManager:
 * - registration: keeps the new registration id and, when logged in, sends it to the server;
 * - custom message: handed on to MajorboxReceiver with its message and JSON extra;
 * - the alarm (an intent without action): shows the daily reminder notification.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			String jpushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.d("registration id:" + jpushId);
			Utility.saveLocalData(context, JPush.JPUSH_ID, jpushId);
			// Without a token the server cannot take it; MainActivity sends it after login.
			if (!TextUtils.isEmpty(Utility.getLocalValue(context, User.TOKEN))) {
				JPush.updateJPushId(context);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Intent message = new Intent(MajorboxReceiver.MAJORBOX_MESSAGE_RECEIVE_ACTION);
			message.setPackage(context.getPackageName());
			message.putExtra(MajorboxReceiver.MAJORBOX_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			message.putExtra(MajorboxReceiver.MAJORBOX_EXTRA, bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(message);
		} else if (action == null || Utility.ALARM_RECEIVER_NAME.equals(action)) {
			Utility.showNotification(context, R.drawable.guanzhuzhuanye, R.string.daily_alarm_title,
					R.string.daily_alarm_content, new Intent(context, StartActivity.class));
		}
	}
}
