// Stand-in for the push SDK's JPushInterface: only the members the app calls, and the action
// names and extra keys of the broadcasts the push service sends to the app's receiver. No push
// service runs: a test or the start command sends those broadcasts itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	/** Broadcast when the device got its registration id; the id is in EXTRA_REGISTRATION_ID. */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	/** Broadcast of a custom message; text in EXTRA_MESSAGE, JSON extra in EXTRA_EXTRA. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFERENCES = "push_stand_in";
	private static final String REGISTRATION_ID = "registration_id";
	/** Keys under which the stand-in keeps the alias and tags last given, for a test to read. */
	public static final String ALIAS = "alias";
	public static final String TAGS = "tags";

	/**
	 * The stand-in logs nothing, so there is nothing to switch.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * The registration id is made on first use, so there is nothing to start.
	 */
	public static void init(Context context) {
	}

	/**
	 * Made on first use and kept in the stand-in's own preferences, so it stays the same across
	 * starts and survives the app clearing its local data.
	 */
	public static String getRegistrationID(Context context) {
		SharedPreferences preferences = preferences(context);
		String id = preferences.getString(REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/**
	 * Accepts any alias and tags at once: keeps those given (null leaves the kept one as it is) in
	 * the stand-in's preferences and reports 0 (success) to the callback.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		SharedPreferences.Editor kept = preferences(context).edit();
		if (alias != null) {
			kept.putString(ALIAS, alias);
		}
		if (tags != null) {
			kept.putStringSet(TAGS, tags);
		}
		kept.commit();
		callback.gotResult(0, alias, tags);
	}

	/** The stand-in's own preferences, apart from the app's local data. */
	public static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
