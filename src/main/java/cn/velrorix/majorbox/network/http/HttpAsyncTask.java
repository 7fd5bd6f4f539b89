/*
 * Posts form data to a server endpoint off the main thread and turns the JSON reply into callbacks
 * for a subclass. onPreExecute checks connectivity and may show a spinner, doInBackground hands
 * the URL, form map and token flag to HttpUtils.post4String, and onPostExecute parses the reply as
 * a BaseBean whose type argument is clazz. The result then goes to one of three callbacks:
 * onSuccess with the data list, onFail with the server code, or onNetError for empty or
 * unparseable replies. The callbacks run on the UI thread, which AsyncTask requires for the
 * toasts, dialog and activity launch here.
 */
package cn.velrorix.majorbox.network.http;

import android.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.velrorix.majorbox.Bean.BaseBean;
import cn.velrorix.majorbox.user.login.LoginActivity;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public abstract class HttpAsyncTask<E> extends AsyncTask<Boolean, R.integer, String> {
    /**
     * Used for the connectivity check, the progress dialog, clearing local data and starting
     * LoginActivity.
     */
    public Context mContext;
    private Map<String, String> postValues;
    private String url;
    /**
     * Passed to Gson as BaseBean's type argument, so the reply's payload is built as E.
     */
    private Class<E> clazz;
    private boolean isShowDialog;
    private ProgressDialog progDialog;

    /**
     * Same as the five-argument constructor with isShowDialog false, so no spinner is shown.
     */
    public HttpAsyncTask(Context context, Class<E> clazz, String url, Map<String, String> postValues) {
        this(context, clazz, url, postValues, false);
    }

    public HttpAsyncTask(Context context, Class<E> clazz, String url, Map<String, String> postValues, boolean isShowDialog) {
        this.mContext = context;
        this.clazz = clazz;
        this.url = url;
        this.postValues = postValues;
        this.isShowDialog = isShowDialog;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //检查网络连接&是否显示dialog
        if (!isConnected(mContext)) {
            // The app's R is fully qualified here because android.R is imported under the short
            // name.
            Utility.shortToast(cn.velrorix.majorbox.R.string.error_linktonetwork);
            // Cancelling before the background step means AsyncTask calls onCancelled instead of
            // onPostExecute, so onNetError here is the only result callback.
            this.cancel(true);
            onNetError();
        } else if (isShowDialog) {
            showProgressDialog(mContext);
        }
    }


    @Override
    protected String doInBackground(Boolean... params) {
        LogUtils.d("doInBackground");
        //参数验证
        boolean toVerify = false;
        // Calling execute() with no argument sends no token; execute(true) makes HttpUtils add the
        // stored token.
        if (params.length != 0) {
            toVerify = params[0];
        }
        // Returns null when the request or reading the body fails, which onPostExecute reports as
        // a network error.
        String resultJson = HttpUtils.post4String(url, postValues, toVerify);
        LogUtils.i("resultJson:" + resultJson);
        return resultJson;
    }

    @Override
    protected void onPostExecute(String resultJson) {
        // Dismissed before any callback so a callback that opens new UI finds no spinner left.
        if (isShowDialog) {
            cancelProgressDialog();
        }

        if (TextUtils.isEmpty(resultJson)) {
            onNetError();
        } else {
            // For example, with clazz = Foo.class the reply is read as BaseBean<Foo>.
            BaseBean baseBean = fromJson(resultJson, clazz);
            // Null means parsing failed: fromJson has already shown a server-error toast, and this
            // is also reported as a network error.
            if (baseBean != null) {
                LogUtils.d("msg:" + baseBean.getMsg());
                if (!baseBean.isSuccess()) {
                    //登录错误信息处理
                    if (baseBean.getCode() == 2025 || baseBean.getCode() == 2026 || baseBean.getCode() == 2042) {
                        //清空本地数据，并重新登录
                        Utility.clearLocalData(mContext);
                        // For codes 2025, 2026 and 2042 the user is sent to login; NEW_TASK is
                        // needed when mContext is not an Activity, and CLEAR_TASK drops the
                        // existing back stack. onFail is still called afterwards.
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(i);
                        Utility.shortToast(cn.velrorix.majorbox.R.string.login_again);
                    }
                    //失败
                    onFail(baseBean.getCode());
                } else {
                    //成功
                    onSuccess(baseBean.getData());
                }
            } else {
                onNetError();
            }
        }
    }

    //判断网络是否畅通
    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // below.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    //转化为当前数据类型
    @Deprecated
    private BaseBean<E> json2Bean(String result) {
        BaseBean<E> baseBean = null;
        if (TextUtils.isEmpty(result)) {
        } else {
            Gson gson = new Gson();
            Type objectType = new TypeToken<BaseBean<E>>() {
            }.getType();
            baseBean = gson.fromJson(result, objectType);
        }
        return baseBean;
    }

    private BaseBean<E> fromJson(String json, Class clazz) {
        BaseBean<E> baseBean = null;
        if (TextUtils.isEmpty(json)) {

        } else {
            Gson gson = new Gson();
            // Builds the type BaseBean<clazz> at runtime so Gson can resolve BaseBean's type
            // parameter, which it cannot do from E alone.
            Type objectType = type(BaseBean.class, clazz);
            try {
                // JsonParseException also covers Gson's JsonSyntaxException, so malformed JSON
                // leaves baseBean null instead of throwing.
                baseBean = gson.fromJson(json, objectType);
            } catch (JsonParseException e) {
                Utility.shortToast(cn.velrorix.majorbox.R.string.error_server);
            }
        }
        return baseBean;
    }

    /**
     * A minimal ParameterizedType with a null owner, so raw is treated as a top-level type; Gson
     * reads only these three methods.
     */
    private ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
			public Type getRawType() {
                return raw;
            }

            @Override
			public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
			public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 显示进度圈
     */
    public void showProgressDialog(Context context) {
        // A new dialog is made on each call; it is not cancelable, so the user cannot dismiss it
        // while the request runs.
        progDialog = new ProgressDialog(context);
        progDialog.setIndeterminate(false);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setCancelable(false);
        progDialog.show();

    }

    /**
     * 取消进度圈
     */
    public void cancelProgressDialog() {
        // The dialog exists only if showProgressDialog ran, which onPreExecute skips when offline.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * Default handling shows a toast; subclasses may override it to react to empty, failed or
     * unparseable replies.
     */
    public void onNetError() {
        Utility.shortToast(cn.velrorix.majorbox.R.string.error_fail_connection);
    }

    /**
     * Receives BaseBean's code whenever isSuccess() is false, including the codes that force a new
     * login.
     */
    public abstract void onFail(int error_code);

    /**
     * Receives BaseBean's data when isSuccess() is true.
     */
    public abstract void onSuccess(ArrayList<E> data);
}
