/*
 * Static helpers shared across the app: key-value storage in one private SharedPreferences file,
 * regular-expression checks for test scores and account fields, a daily repeating alarm aimed at
 * the push receiver, notifications, a gallery-or-camera picker dialog, bitmap decoding and
 * conversion, and toasts that can be requested from any thread. Many helpers reach resources
 * through the application context from MajorboxApplication rather than a passed Context, so that
 * context must exist before they run. The static alarm fields and the single reused Toast are
 * process-wide state shared between calls. The image options and fade-in-once listener at the end
 * are for Universal Image Loader.
 */
package cn.velrorix.majorbox.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.velrorix.majorbox.JPush.JPushReceiver;
import cn.velrorix.majorbox.MajorboxApplication;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.database.MajorsDBHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utility {
    public final static String PROFILE_IMG_FILE_NAME = "majorbox_profile.png";
    /**
     * Camera output file name at the root of external storage; showGetPicDialog has the camera
     * write here, so the handler for REQUESTCODE_TAKE has to read the photo from this file.
     */
    public final static String TEMP_IMG_FILE_NAME = "temp.png";
    public static final String TAG = "Utility";
    public static final String DECACH_DIRECTORY = "majorbox/";
    /**
     * Name of the one preferences file used by every save, get and clear method below, so all keys
     * share a single namespace.
     */
    public final static String PREFERENCEKEY = "zebra";

    /**
     * One Toast reused by both shortToast overloads; it is only created and shown on the main
     * thread.
     */
    private static Toast toast;
    public static String calendarURL = "content://com.android.calendar/calendars";
    public static String calendarEventURL = "content://com.android.calendar/events";
    private static String calendarReminderURL = "content://com.android.calendar/reminders";

    public static ImageLoader imageLoader;

    public static final String ALARM_RECEIVER_NAME = "cn.velrorix.majorbox.alarmreceiver";
    /**
     * Set once by setAlarmManager and read by stopAlarmManager; non-null means this process has
     * already scheduled the alarm.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;

    /**
     * Default for missing string keys, so the string getters return null rather than an empty
     * string for a key never saved.
     */
    public static final String NONE = null;

    /**
     * Request codes passed to startActivityForResult so the calling activity's result handler can
     * tell which source returned.
     */
    public final static int REQUESTCODE_TAKE = 1; // 拍照
    public final static int REQUESTCODE_PICK = 2; // 相册
    public final static int REQUESTCODE_CUTTING = 3; // 图片裁切

    /**
     * commit writes synchronously and blocks until the value is stored; the Context overloads and
     * the application-context overloads write to the same file.
     */
    public static void saveLocalData(Context context, String strKey, String strValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCEKEY, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }

    public static void saveLocalData(String strKey, String strValue) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }

    public static void saveLocalData(String strKey, int value) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(strKey, value);
        editor.commit();
    }

    public static void saveLocalData(String strKey, float value) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(strKey, value);
        editor.commit();
    }

    /**
     * Removes every key in the preferences file, not only the ones a given screen saved.
     */
    public static void delLocalData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCEKEY, context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Returns null for a key never saved, because of NONE.
     */
    public static String getLocalValue(Context context, String strKey) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCEKEY, context.MODE_PRIVATE);
        String strValue = preferences.getString(strKey, NONE);
        return strValue;
    }

    public static String getLocalStringValue(String strKey) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        String strValue = preferences.getString(strKey, NONE);
        return strValue;
    }
    /**
     * A missing key reads back as 0, which can't be told apart from a stored 0; the float and
     * boolean getters likewise fall back to 0 and false.
     */
    public static int getLocalIntValue(String strKey) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        int value = preferences.getInt(strKey, 0);
        return value;
    }

    public static float getLocalFloatValue(String strKey) {
        SharedPreferences preferences = MajorboxApplication.getContext().getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        float value = preferences.getFloat(strKey, 0);
        return value;
    }

    public static void setLocalBoolean(Context context, String strKey, boolean bValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(strKey, bValue);
        editor.commit();
    }

    public static boolean getLocalBoolean(Context context, String strKey) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
        boolean bValue = preferences.getBoolean(strKey, false);
        return bValue;
    }

    /***** 正则表达式验证部分 *******/
    // 验证GPA格式，0到4.3范围，最多两位小数
    public static boolean isValidGPA(String gpa) {
        // The integer part allows several digits from 0 to 4, so the range check below does the
        // real bounding: "3.85" matches and passes, "4.5" matches but exceeds 4.3, "44" matches
        // and fails, and "3." or "3.855" fail the pattern.
        Pattern GPA_PATTERN = Pattern.compile("^([0-4]+([.]{1}[0-9]{1,2}){0,1})$");

        Matcher matcher = GPA_PATTERN.matcher(gpa);
        if (matcher.matches()) { // 满足整体GPA格式
            float gpa_float = Float.parseFloat(gpa);
            if (gpa_float >= 0f && gpa_float <= 4.3f) { // GPA范围
                return true;
            }
        }
        return false;
    }

    // 验证托福成绩是否在0-120范围，整数
    public static boolean isValidTOEFL(String toefl) {
        // Accepts 0 or at most nine digits with no leading zero, so Integer.parseInt below can't
        // overflow (999999999 fits in an int); the range check then keeps 0 to 120.
        Pattern TOEFL_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = TOEFL_PATTERN.matcher(toefl);
        if (matcher.matches()) { // 满足整体toefl格式
            int toefl_int = Integer.parseInt(toefl);
            if (toefl_int >= 0 && toefl_int <= 120) { // toefl范围
                return true;
            }
        }
        return false;
    }

    public static boolean isValidTOEFL_x(String toefl_x) {
        // Same integer format as isValidTOEFL, bounded to 0–30 instead; "31" matches the pattern
        // and is rejected by the range.
        Pattern TOEFL_X_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = TOEFL_X_PATTERN.matcher(toefl_x);
        if (matcher.matches()) { // 满足单项toefl格式
            int toefl_x_int = Integer.parseInt(toefl_x);
            if (toefl_x_int >= 0 && toefl_x_int <= 30) { // 单项toefl范围
                return true;
            }
        }
        return false;
    }

    // 验证雅思成绩范围在0～9之间，可以以0.5为单位进行累加（正整数，允许无小数点或者+0.5）
    public static boolean isValidIELTS(String ielts) {
        // A whole number plus an optional ".0" or ".5": "7.5" and "9" pass, "7.3" fails the
        // pattern, and "10" passes the pattern but fails the 0–9 range.
        Pattern IELTS_PATTERN = Pattern.compile("^([0-9]+([.]{1}[05]{1}){0,1})$");
        Matcher matcher = IELTS_PATTERN.matcher(ielts);
        if (matcher.matches()) { // 满足整体雅思格式
            float ielts_float = Float.parseFloat(ielts);
            if (ielts_float >= 0f && ielts_float <= 9f) { // 雅思范围
                return true;
            }
        }
        return false;
    }

    // 验证gre成绩是否在0-345范围，整数
    public static boolean isValidGRE(String gre) {
        // Same nine-digit integer format as the TOEFL checks; the range below keeps 0 to 345.
        Pattern GRE_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = GRE_PATTERN.matcher(gre);
        if (matcher.matches()) { // 满足整体GRE格式
            int gre_int = Integer.parseInt(gre);
            if (gre_int >= 0 && gre_int <= 345) { // GRE范围
                return true;
            }
        }
        return false;
    }

    // 验证gre单项成绩是否在0-170范围，整数
    public static boolean isValidGRE_v(String gre_v) {
        // Same integer format; the range below keeps 0 to 170.
        Pattern GRE_V_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = GRE_V_PATTERN.matcher(gre_v);
        if (matcher.matches()) { // 满足整体GRE_V格式
            int gre_v_int = Integer.parseInt(gre_v);
            if (gre_v_int >= 0 && gre_v_int <= 170) { // GRE_V范围
                return true;
            }
        }
        return false;
    }

    // 验证gre的aw成绩在0-6范围内，可以以0.5为单位进行累加，0-6范围，0.5为最小单位
    public static boolean isValidGRE_aw(String gre_aw) {
        // Here the decimal group is required, so only values written with ".0" or ".5" pass: "4.5"
        // and "6.0" are accepted, "6" fails the pattern and "6.5" fails the range.
        Pattern GRE_AW_PATTERN = Pattern.compile("^([0-6]+([.]{1}[05]{1}))$");

        Matcher matcher = GRE_AW_PATTERN.matcher(gre_aw);
        if (matcher.matches()) { // 满足整体AW格式
            float gre_aw_float = Float.parseFloat(gre_aw);
            if (gre_aw_float >= 0f && gre_aw_float <= 6f) { // AW范围
                return true;
            }
        }
        return false;
    }

    // 验证gmat总成绩是否在0-800范围，整数
    public static boolean isValidGMAT(String gmat) {
        // Same integer format; the range below keeps 0 to 800.
        Pattern GMAT_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = GMAT_PATTERN.matcher(gmat);
        if (matcher.matches()) { // 满足整体GMAT格式
            int gmat_int = Integer.parseInt(gmat);
            if (gmat_int >= 0 && gmat_int <= 800) { // GMAT范围
                return true;
            }
        }
        return false;
    }

    // 验证gmat-v的成绩在0-60范围，整数
    public static boolean isValidGMAT_v(String gmat_v) {
        // Same integer format; the range below keeps 0 to 60.
        Pattern GMAT_V_PATTERN = Pattern.compile("^[1-9]\\d{0,8}|0$");
        Matcher matcher = GMAT_V_PATTERN.matcher(gmat_v);
        if (matcher.matches()) { // 满足整体GMAT_V格式
            int gmat_v_int = Integer.parseInt(gmat_v);
            if (gmat_v_int >= 0 && gmat_v_int <= 60) { // GMAT_V范围
                return true;
            }
        }
        return false;
    }

    // 验证gmat的aw成绩在0-6范围，0.5为最小单位
    public static boolean isValidGMAT_aw(String gmat_aw) {
        // Same shape as isValidGRE_aw: a required ".0" or ".5", then a 0–6 range.
        Pattern GMAT_AW_PATTERN = Pattern.compile("^([0-6]+([.]{1}[05]{1}))$");

        Matcher matcher = GMAT_AW_PATTERN.matcher(gmat_aw);
        if (matcher.matches()) { // 满足整体AW格式
            float gmat_aw_float = Float.parseFloat(gmat_aw);
            if (gmat_aw_float >= 0f && gmat_aw_float <= 6f) { // AW范围
                return true;
            }
        }
        return false;
    }

    // 验证gmat的ir成绩在0-8范围，1为最小单位
    public static boolean isValidGMAT_ir(String gmat_ir) {
        // Digit count is unbounded here, but Float.parseFloat doesn't throw on long digit strings;
        // a huge number just fails the 0–8 check.
        Pattern GMAT_IR_PATTERN = Pattern.compile("^[1-9]\\d*|0$");
        Matcher matcher = GMAT_IR_PATTERN.matcher(gmat_ir);
        if (matcher.matches()) { // 满足整体GMAT_IR格式
            float gmat_ir_float = Float.parseFloat(gmat_ir);
            if (gmat_ir_float >= 0f && gmat_ir_float <= 8f) { // GMAT_IR范围
                return true;
            }
        }
        return false;
    }

    // 密码8-16位字母或数字
    public static boolean isValidPassword(String password) {
        // Only ASCII letters and digits, 8 to 16 characters; no particular mix is required.
        Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]{8,16}$");
        Matcher matcher = PASSWORD_PATTERN.matcher(password);
        return matcher.matches();
    }

    // 邮箱
    public static boolean isValidEmail(String email) {
        Log.i(TAG, "email:" + email);
        // Word characters optionally joined by -, +, . or ', then @, a domain of word characters
        // joined by - or ., and at least one dot-separated part after it.
        Pattern EMAIL_PATTERN = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }

    // 手机验证码
    public static boolean isValidCode(String code) {
        // Exactly ten ASCII digits.
        Pattern CODE_PATTERN = Pattern.compile("^[0-9]{10}$");
        Matcher matcher = CODE_PATTERN.matcher(code);
        return matcher.matches();
    }

    // 用户名是字母开头，由字母数字组成，长度为8-20个字符
    public static boolean isValidUsername(String username) {
        Log.i(TAG, "username:" + username);
        // A letter followed by 7 to 19 letters or digits gives 8 to 20 characters in all.
        Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{7,19}$");
        Matcher matcher = USERNAME_PATTERN.matcher(username);
        return matcher.matches();
    }

    public static boolean isValidNickname(String nickname) {
        Log.i(TAG, "nickname:" + nickname);
        // No anchors are needed because matches() must cover the whole input; the first character
        // is a CJK ideograph in U+4E00–U+9FA5 or an ASCII letter, then 1 to 15 more of those or
        // digits, so 2 to 16 characters.
        Pattern NICKNAME_PATTERN = Pattern.compile("[\u4E00-\u9FA5a-zA-Z][\u4E00-\u9FA5a-zA-Z0-9]{1,15}");
        Matcher matcher = NICKNAME_PATTERN.matcher(nickname);
        return matcher.matches();
    }

    /**
     * 是否是正确的故乡 只含英文字母，2-20位
     */
    public static boolean isValidHomeTown(String hometown) {
        Log.i(TAG, "hometown:" + hometown);
        Pattern HOMETOWN_PATTERN = Pattern.compile("^[a-zA-Z]{2,20}$");
        Matcher matcher = HOMETOWN_PATTERN.matcher(hometown);
        return matcher.matches();
    }

    public static boolean isValidPhone(String phone) {
        // A 1 followed by ten digits, eleven digits in all.
        Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
        Matcher matcher = PHONE_PATTERN.matcher(phone);
        return matcher.matches();
    }

    /**
     * 判断APP是否在前端
     *
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // 取最上层的运行任务，比较其包名
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Asks for only the top task; the app counts as foreground when that task's top activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除本地数据
     */
    public static void clearLocalData(Context context) {
        // 清除SD卡中的头像、SharedPreferences存储和数据库中的信息
        File profileIMG = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "majorbox/" + Utility.getLocalStringValue("user_id"));
        // The path was built from user_id before delLocalData wipes the preferences; doing these
        // steps the other way round would make the lookup return null and aim at "majorbox/null".
        deleteFile(profileIMG);
        Utility.delLocalData(context);
        //删除数据库的临时数据
        MajorsDBHelper dbHelper = new MajorsDBHelper(context);
        // The helper is opened only to clear its data and closed straight after, so no database
        // handle stays open.
        dbHelper.clearUpData();
        dbHelper.close();
    }

    /**
     * The boolean result of delete is ignored, so a file that can't be removed stays without any
     * signal to the caller.
     */
    public static void deleteFile(File file) {
        if (file.exists())
            file.delete();
    }

    /**
     * 设置每天定时触发的闹钟
     */
    public static void setAlarmManager(Context context) {
        // Guards on the static manager, so only the first call in a process schedules anything;
        // stopAlarmManager leaves both fields set, so calls after a stop also return here.
        if (alarmManager != null)
            return;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent(context, JPushReceiver.class);
        if (alarmIntent == null) {
            // Request code 0 with an explicit intent for JPushReceiver; FLAG_IMMUTABLE keeps the
            // broadcast intent fixed once handed to the system.
            alarmIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        // The trigger is today's date at 16:43:10 local time, built from the current moment with
        // hour, minute and second replaced; milliseconds keep their current value, and once that
        // time has passed today the first trigger time lies in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 43);
        calendar.set(Calendar.SECOND, 10);
        // 每天重复触发
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        // Shown only when this call got past the guard, confirming that scheduling happened.
        Toast.makeText(context, R.string.success_open_alarm, Toast.LENGTH_SHORT).show();
    }

    public static void stopAlarmManager(Context context) {
        if (alarmManager == null || alarmIntent == null)
            return;
        // Cancels by matching the PendingIntent that was scheduled; both fields stay non-null
        // afterwards.
        alarmManager.cancel(alarmIntent);
    }

    /**
     * 显示通知
     */
    public static void showNotification(Context context, int smallIconResourceId, int titleResourceId, int tickerResourceId, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses the same PendingIntent,
        // updated with the latest intent's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The ticker resource supplies the expanded body text and the title resource the expanded
        // title, matching the collapsed title and text set below.
        bigTextStyle.bigText(context.getResources().getString(tickerResourceId));
        bigTextStyle.setBigContentTitle(context.getResources().getString(titleResourceId));
        // The large icon is decoded from the same resource id as the small icon, and the
        // notification id passed to notify is always 0, so each call replaces the previous
        // notification instead of adding another.
        builder.setStyle(bigTextStyle)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(smallIconResourceId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIconResourceId))
                .setTicker(context.getResources().getString(titleResourceId))
                .setContentTitle(context.getResources().getString(titleResourceId))
                .setContentText(context.getResources().getString(tickerResourceId))
                .setAutoCancel(true);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(0, builder.build());
    }

    /**
     * The chosen button starts an activity for result with REQUESTCODE_PICK or REQUESTCODE_TAKE,
     * so the passed activity must handle both codes in its result callback.
     */
    public static void showGetPicDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.basic_info_activity_from_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_PICK over the external image collection lets the user choose any stored
                // image; its Uri comes back in the result intent.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                activity.startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
            }
        });
        builder.setNeutralButton(R.string.basic_info_activity_from_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 照片存储到SD卡的临时文件
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), Utility.TEMP_IMG_FILE_NAME)));
                // With EXTRA_OUTPUT set, the photo goes to TEMP_IMG_FILE_NAME at the root of
                // external storage rather than into the result intent.
                activity.startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 加载assets中的图片
     *
     * @param name 文件名
     * @return 加载失败时返回null
     */
    public static Drawable loadImgFromAssets(Context context, String name) {
        // Stays null when the asset can't be opened, since the IOException is swallowed;
        // try-with-resources closes the stream either way.
        Drawable drawable = null;
        AssetManager am = context.getAssets();
        try (InputStream is = am.open(name)) {
            //加载Asset中的图片
            drawable = Drawable.createFromStream(is, null);
        } catch (IOException e) {
        }
        return drawable;
    }

    /**
     * 转换图片成黑白色
     *
     * @param origin
     *            原图
     * @return 转换为黑白色的图片
     */
    public static Bitmap convertToBlackWhite(Bitmap origin) {
        // Draws onto a fresh ARGB_8888 bitmap of the same size, leaving origin unchanged; a
        // saturation of 0 turns every pixel gray while keeping its alpha.
        Bitmap blackwhite = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackwhite);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix(); // 黑白色
        colorMatrix.setSaturation(0); // 设置饱和度
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(origin, 0, 0, paint);
        return blackwhite;
    }

    /**
     * Decodes in two passes: the first reads only the image size into opts, the second decodes
     * with a sample size computed from that size and the target width and height.
     */
    public static Bitmap decodeStreamImg(Context context, ByteArrayOutputStream baos, int width, int height) {
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        opts.inSampleSize = computeSampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        Log.i("in sample size", String.valueOf(opts.inSampleSize));
        is = new ByteArrayInputStream(baos.toByteArray());
        // A new stream over the same bytes is used because the bounds pass already consumed the
        // first one.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument of 100 doesn't change the output.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Same two-pass decode as decodeStreamImg, reading the resource twice.
     */
    public static Bitmap decodeResourceImg(Context context, int resId, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        opts.inSampleSize = computeSampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        Log.i("in sample size", String.valueOf(opts.inSampleSize));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        return bitmap;
    }

    /**
     * Divides the image size by the target on each axis, keeps the smaller ratio so the axis
     * needing less shrinking decides, never goes below 1, and rounds up: 4000x3000 with target
     * 1000x1000 gives 4 and 3, so 3; 2500x2500 gives 2.5, rounded to 3.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int w, int h) {
        double ws = (Double.valueOf(options.outWidth)) / (Double.valueOf(w));
        double hs = (Double.valueOf(options.outHeight)) / (Double.valueOf(h));

        // A target side of 0 makes that ratio infinite, so the other axis decides: 4000x3000 with
        // w 0 and h 1000 gives 3.
        double scale = ws > hs ? hs : ws;

        // A target larger than the image gives a ratio under 1, raised to 1 so the image decodes
        // at its own size.
        if (scale < 1) {
            scale = 1;
        }

        return (int) Math.ceil(scale);
    }

    /**
     * Any exception from the resolver or decoder is printed and the method returns null.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads 1 KB chunks until read returns -1 and gathers everything in memory; the stream is left
     * open, so closing it is the caller's job.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        while (true) {
            int len = inputStream.read(buffer);
            if (len == -1)
                break;
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    public static void shortToast(final String showContent) {
        if (showContent != null) {
            long id = Thread.currentThread().getId();

            // Made and shown on the main thread; any other thread posts the call there, because a
            // Toast can only be made on a thread with a looper.
            if (id == MajorboxApplication.mMainThreadId) {
                if (toast == null) {    // 复用同一个Toast，避免重复叠加显示
                    toast = Toast.makeText(MajorboxApplication.getContext(), showContent, Toast.LENGTH_SHORT);
                }
                // setText is needed because the reused Toast still holds the text it was created
                // with or last showed.
                toast.setText(showContent);
                toast.show();
            } else {
                MajorboxApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        shortToast(showContent);
                    }
                });
            }
        }
    }

    /**
     * Resolves the string on the calling thread, then follows the same path as the String
     * overload; off the main thread it posts a call to that overload.
     */
    public static void shortToast(int id) {
        String showContent = MajorboxApplication.getContext().getResources().getString(id);
        if (showContent != null) {
            long threadId = Thread.currentThread().getId();

            if (threadId == MajorboxApplication.mMainThreadId) {
                if (toast == null) {    // 复用同一个Toast，避免重复叠加显示
                    toast = Toast.makeText(MajorboxApplication.getContext(), showContent, Toast.LENGTH_SHORT);
                }
                toast.setText(showContent);
                toast.show();
            } else {
                MajorboxApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        shortToast(showContent);
                    }
                });
            }
        }
    }

    /**
     * Always posts, even from the main thread, so r runs after the current message finishes
     * instead of inline.
     */
    public static void runOnUiThread(Runnable r) {
        MajorboxApplication.getMainHandler().post(r);
    }

    public static String getStringValue(int id) {
        return MajorboxApplication.getContext().getResources().getString(id);
    }

    public static int getColorValue(int id) {
        return MajorboxApplication.getContext().getResources().getColor(id);
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
     */
    public static boolean existSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;

    }

    /**
     * One placeholder drawable serves while loading, for an empty Uri and on failure; images are
     * cached in memory and EXIF orientation is applied.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_jiazai_xinxizixun)
            .showImageForEmptyUri(R.drawable.icon_jiazai_xinxizixun)
            .showImageOnFail(R.drawable.icon_jiazai_xinxizixun)
            .cacheInMemory(true)
            .considerExifParams(true)
            .build();

    /**
     * Shared instance; the record of shown images is static, so every instance of the listener
     * sees the same history.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Fades an image in the first time its Uri finishes loading and leaves later loads of that Uri
     * without the fade.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized so concurrent contains and add calls don't corrupt the list; entries are
         * only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast expects the listener to be attached only to ImageView targets.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms, and the Uri is recorded right after so the next load
                    // of it skips the animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
