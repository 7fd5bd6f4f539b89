/*
 * Registers this device with the push service and keeps the server told of its registration id.
 * setAlias and setTags post messages to one static Handler, which passes the alias or the tag set
 * to JPushInterface.setAliasAndTags with a matching callback. Each callback stores a local success
 * flag on code 0, requeues the same request through the Handler after 60 seconds on code 6002, and
 * only logs any other code. updateJPushId sends the locally stored registration id to the server
 * and records a flag once the server accepts it.
 */
package cn.velrorix.majorbox.JPush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.velrorix.majorbox.MajorboxApplication;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class JPush {
	
	public final static String JPUSH_ALIAS = "jpush_alias";
	public final static String JPUSH_TAGS = "jpush_tags";
	public final static String JPUSH_ID = "jpush_id";
	public final static String JPUSH_IS_UPDATE_ID = "jpush_is_update_id";
	
	public static final int MSG_SET_ALIAS = 1001;
    public static final int MSG_SET_TAGS = 1002;
    public static final int MSG_GET_REGISTRATION = 1003;
	
	/**
	 * Reads the stored registration id and posts it under the jpush_id key; on failure nothing is
	 * stored, so the update flag keeps its old value.
	 */
	public static void updateJPushId(final Context context){
		String jpushId = Utility.getLocalValue(context, JPUSH_ID);
		HashMap<String,String> postValues = new HashMap<String,String>();
		postValues.put(JPUSH_ID, jpushId);
		new HttpAsyncTask<Object>(context,Object.class,HttpUrl.USER_MBUPDATEJPUSHID,postValues) {
			@Override
			public void onSuccess(ArrayList<Object> data) {
				Utility.setLocalBoolean(mContext, JPUSH_IS_UPDATE_ID, true);
				Utility.shortToast(R.string.success_update_jpush_id);
			}
			@Override
			public void onFail(int statusCode) {}
		}.execute(true);
	}
	

    // 设置alias
    public static void setAlias(String alias){
    	// Goes through mHandler so the first call and any 60-second retry both run on the
    	// handler's thread.
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    
    // 设置tags,使用专业ID(例：M7)
    public static void setTags(){
    	// Builds one tag per followed major, e.g. ids 7 and 12 give the set {"M7", "M12"}.
    	Set<String> majorIdSet = new HashSet<String>();
		MajorsDao dao = new MajorsDao(MajorboxApplication.getContext());
		ArrayList<Integer> majorIds = dao.getAllMajorIds();
		// null when no major is followed: the tags are then an empty set.
		if(majorIds != null){
			for(int id : majorIds){
				majorIdSet.add("M"+id);
			}
		}
		// The DAO is closed before the message is sent, because the handler only needs the
		// finished set, not the database.
		dao.close();
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, majorIdSet));
    }
    
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; that thread must have one.
     */
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(MajorboxApplication.getContext(), (String)msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                	JPushInterface.setAliasAndTags(MajorboxApplication.getContext(), null, (Set<String>)msg.obj, mTagsCallback);
                	break;
            	
            }
        }
    };
    
    public static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                LogUtils.d(logs);
                // Records that the tags reached the push service; codes other than 0 and 6002
                // leave this flag unchanged and are not retried.
                Utility.setLocalBoolean(MajorboxApplication.getContext(), 
                		JPUSH_TAGS, true);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                LogUtils.d(logs);
                // Resends the tag set reported back to this callback after 60000 ms; this repeats
                // for as long as each attempt times out.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                LogUtils.d(logs);
            }
        }
    };
    
    public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                LogUtils.d(logs);
                Utility.setLocalBoolean(MajorboxApplication.getContext(), 
                		JPUSH_ALIAS, true);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                LogUtils.d(logs);
                // Same 60-second retry as for tags, resending the alias this callback received.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                LogUtils.d(logs);
            }
        }
    };
}
