package cn.velrorix.majorbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.velrorix.majorbox.Bean.BaseBean;
import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;

/** Shared by the tests and the start command: the backend stand-in, waiting, and reading screens. */
public final class TestSupport {
    public static final String EMAIL = "test@example.com";
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "abc123456";

    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the backend stand-in once and points the app's server settings at it. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("majorbox.port", 0));
            String base = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("majorbox.server", base);
            System.setProperty("majorbox.resource.server", base);
            System.setProperty("majorbox.profile.server", base + "profile/");
            System.setProperty("majorbox.old.server", base);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's own HTTP client and stores the user as LoginActivity does. */
    public static User login(String email, String password) {
        server();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("email", email);
        values.put("password", password);
        String json = HttpUtils.post4String(HttpUrl.LOGIN_MBEMAILLOGIN, values, false);
        BaseBean<User> bean = new Gson().fromJson(json, new TypeToken<BaseBean<User>>() {
        }.getType());
        User user = bean.getData().get(0);
        user.saveToLocal();
        return user;
    }

    /**
     * Follows started activities from the given one and builds the last, as the host would, letting
     * each run for a second (the start screen's delay).
     */
    public static Activity follow(Activity activity) {
        Intent next;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return activity;
    }

    /** Types a value into an InputView's text field. */
    public static void type(Activity activity, int inputViewId, String value) {
        ((TextView) activity.findViewById(inputViewId).findViewById(R.id.input)).setText(value);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views on an activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
