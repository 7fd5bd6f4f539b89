/*
 * Thin wrappers over android.util.Log that write each message under one fixed tag at five levels,
 * turn a null message into an empty string, and skip output when the debug flag is off.
 */
package cn.velrorix.majorbox.utilities;

import android.util.Log;

/**
 * 日志输出工具类
 */
public class LogUtils {
    /**
     * Every method checks this first; it is private and never reassigned in this class, so logging
     * stays on.
     */
    private static boolean isDebug = true;

    public static void v(String msg) {
        if (isDebug) {
            Log.v("majorBox", msg == null ? "" : msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d("majorBox", msg == null ? "" : msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i("majorBox", msg == null ? "" : msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w("majorBox", msg == null ? "" : msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e("majorBox", msg == null ? "" : msg);
        }
    }
}
