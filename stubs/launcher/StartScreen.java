/*
 * The start command's host part: a stand-in for a device. It brings up the backend stand-in,
 * opens the launcher activity named in the manifest under Robolectric and prints the screen shown.
 */
import android.app.Activity;
import android.content.Intent;

import cn.velrorix.majorbox.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() {
        TestSupport.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(TestSupport.classOf(launch), launch).setup().get();
        activity = TestSupport.follow(activity);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        for (String text : TestSupport.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
