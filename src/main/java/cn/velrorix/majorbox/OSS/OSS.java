// Stand-in for the file-upload service's client. The app uploads nothing through it:
// BasicInfoRegisterActivity only constructs it, so it does nothing.
package cn.velrorix.majorbox.OSS;

import android.content.Context;

public class OSS {

	public OSS(Context context) {
	}
}
