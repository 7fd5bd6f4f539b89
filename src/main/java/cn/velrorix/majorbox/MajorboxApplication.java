/*
 * Sets up process-wide state when the app starts: a static context, a handler and thread id taken
 * from the main thread, JPush, the image loader with its default configuration, and a majorbox
 * folder on external storage.
 */
package cn.velrorix.majorbox;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class MajorboxApplication extends Application
{
	public static Context mContext;
	//提供主线程中的handler
	public static Handler mMainThreadHandler;
	//主线程ID
	public static long mMainThreadId;
	public String logoutTime;
	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext=this;
		// Created in onCreate, which runs on the main thread, so the handler posts work to that
		// thread.
		mMainThreadHandler=new Handler();
				
		mMainThreadId=Thread.currentThread().getId();

		//jpush
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		LogUtils.d("JPushID:"+JPushInterface.getRegistrationID(this));
		
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		this.makeMajorboxDirectoryInSDCard();
		LogUtils.d("application oncreate");
	}
	
	private void makeMajorboxDirectoryInSDCard(){
		// The folder is made only when a card is present and the folder is missing.
		if(Utility.existSDCard()){
			File dir=new File(Environment.getExternalStorageDirectory(),"majorbox/");
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
	}
	
	public static Context getContext()
	{
		return mContext;
	}
	
	public static Handler getMainHandler(){
		return mMainThreadHandler;
	}
	
	public static long getMainThreadId(){
		return mMainThreadId;
	}
}
