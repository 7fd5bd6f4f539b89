// Stand-in for the push SDK's TagAliasCallback: the result of JPushInterface.setAliasAndTags,
// code 0 meaning success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
