package cn.velrorix.majorbox.OSS;

import android.content.Context;

/**
 * Handle on the store that profile photos were to be uploaded to. The app uploads nothing through
 * it: BasicInfoRegisterActivity only constructs it, so it holds the context and does nothing else.
 */
public class OSS {
	private Context context;

	public OSS(Context context) {
		this.context = context;
	}
}
