package cn.velrorix.majorbox.OSS;

import android.content.Context;

/**
 * Stand-in for the file-upload service's client. The app uploads nothing through it:
 * BasicInfoRegisterActivity only constructs it, so it holds the context and does nothing else.
 */
public class OSS {
	private Context context;

	public OSS(Context context) {
		this.context = context;
	}
}
