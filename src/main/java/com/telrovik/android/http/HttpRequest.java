/*
 * Builds and sends one form POST through xUtils. The builder methods fill a lazily created
 * parameter map that is first seeded with the stored token and user_id. execute then appends the
 * uri entry to ApiConfig.baseUrl, sends the remaining entries as form fields and parses the reply
 * into a BaseResponse. It routes the result to the ApiCallback by the response status. While a
 * request runs, a progress dialog is shown on the top activity, and the server message is toasted.
 */
package com.telrovik.android.http;

import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.utils.LogUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest
{
    /**
     * Form fields for the POST; null until the first builder call that goes through
     * addSessionParams, and it holds the path under the key uri until execute removes it.
     */
    private HashMap<String, String> params;
    /**
     * Null unless putBeanClass ran; while null, the extra binding step after parsing is skipped.
     */
    private HashMap<String, Class> beanClasses;
    private KProgressHUD loadingDialog;
    /**
     * Defaults to true and controls both the progress dialog and the toast of the server message.
     */
    private boolean showLoading = true;
    private ApiCallback listener;
    /**
     * Class the main response data is parsed into; when it is null, the response is parsed with
     * String.class instead.
     */
    private Class beanClass;

    public static HttpRequest create()
    {
        return new HttpRequest();
    }

    public HttpRequest setListener(ApiCallback listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces any earlier value for the same key, including the seeded token and user_id.
     */
    public HttpRequest addParam(String key, String value)
    {
        addSessionParams();
        params.put(key, value);
        return this;
    }

    /**
     * putAll copies every entry of the given map, and its keys override the seeded values; a null
     * map throws NullPointerException.
     */
    public HttpRequest addParams(HashMap<String, String> params)
    {
        addSessionParams();
        this.params.putAll(params);
        return this;
    }

    /**
     * Every builder method that touches params calls this, so the token and user_id are read from
     * SPUtils once, at the first such call. An empty stored value leaves its key out: a stored
     * token with an empty user_id seeds only token.
     */
    private void addSessionParams()
    {
        if (params == null)
        {
            params = new HashMap<>();
            String token = SPUtils.getInstance().getString("token");
            String userId = SPUtils.getInstance().getString("user_id");
            if (!StringUtils.isEmpty(token))
            {
                params.put("token", token);
            }
            if (!StringUtils.isEmpty(userId))
            {
                params.put("user_id", userId);
            }
        }
    }

    public HttpRequest setBeanClass(Class beanClass)
    {
        this.beanClass = beanClass;
        return this;
    }

    public HttpRequest setShowLoading(boolean showLoading)
    {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * The request URL is ApiConfig.baseUrl followed directly by this string, with no separator
     * added.
     */
    public HttpRequest setUri(String uri)
    {
        addSessionParams();
        params.put("uri", uri);
        return this;
    }

    /**
     * Keys map parts of the response data to bean classes; BaseResponse.bindData binds them after
     * the main parse.
     */
    public HttpRequest putBeanClass(String key, Class clazz)
    {
        addSessionParams();
        if (beanClasses == null)
        {
            beanClasses = new HashMap<>();
        }
        beanClasses.put(key, clazz);
        return this;
    }

    /**
     * Needs an earlier builder call that seeded params, or params is null and this line throws.
     * With no uri entry, nothing is sent and no callback runs.
     */
    public void execute()
    {
        if (params.get("uri") != null)
        {
            RequestParams requestParams = new RequestParams(ApiConfig.baseUrl + params.get("uri"));
            // Removing uri keeps it out of the form fields; it also means a second execute on the
            // same object finds no uri and does nothing.
            params.remove("uri");
            for (String key : params.keySet())
            {
                requestParams.addParameter(key, params.get(key));
            }
            LogUtils.logMessage(requestParams.toString());
            if (showLoading)
            {
                showLoading();
            }

            // The post is asynchronous, so the callbacks below run after execute has returned.
            x.http().post(requestParams, new Callback.CommonCallback<String>()
            {

                @Override
                public void onSuccess(String result)
                {
                    LogUtils.logMessage(result);
                    try
                    {
                        BaseResponse response;
                        if (beanClass == null)
                        {
                            response = new BaseResponse(result, String.class);
                        }
                        else
                        {
                            response = new BaseResponse(result, beanClass);
                        }
                        if (beanClasses != null)
                        {
                            response.bindData(beanClasses);
                        }

                        // The server message is toasted whenever showLoading is on, for success
                        // and failure alike.
                        if (showLoading && response != null)
                        {
                            showToast(response.message);
                        }

                        if (listener != null)
                        {
                            // status picks the branch: true passes the whole parsed response,
                            // false passes only its message.
                            if (response.status)
                            {
                                listener.onResponse(response);
                            }
                            else
                            {
                                listener.onFailure(response.message);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception from parsing, from binding or from the listener's own
                        // onResponse ends up here and becomes one fixed generic failure text.
                        if (listener != null)
                        {
                            listener.onFailure("系统错误");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    LogUtils.logMessage(ex.getMessage());
                    // The dialog is dismissed here and again in onFinished; the second call finds
                    // loadingDialog null and does nothing.
                    dismissLoading();

                    if (listener != null)
                    {
                        listener.onFailure("系统错误");
                    }
                }

                // A cancelled request calls neither listener method; only the dismiss in
                // onFinished runs.
                @Override
                public void onCancelled(CancelledException cex)
                {

                }

                @Override
                public void onFinished()
                {
                    // xUtils calls onFinished after success, error or cancel, so the dialog is
                    // cleared in each of these cases.
                    dismissLoading();
                }
            });
        }
    }

    private void dismissLoading()
    {
        // The dialog is touched through x.task().post, so it is handled on the UI thread. The null
        // check makes repeated calls harmless.
        x.task().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    private void showLoading()
    {
        x.task().post(new Runnable()
        {
            @Override
            public void run()
            {
                // A dialog that is still showing is dismissed first, so this request keeps at most
                // one open. The new dialog attaches to whatever activity is on top at that moment.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                loadingDialog = KProgressHUD.create(ActivityUtils.getTopActivity()).show();
            }
        });
    }

    private void showToast(String message)
    {
        // An empty or null message shows no toast.
        if (!StringUtils.isEmpty(message))
        {
            x.task().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The application context: when the answer closes every screen (as a finished
                    // profile does), no activity is left to show the message on.
                    Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * onResponse receives the parsed response when the status is true. onFailure receives either
     * the server message or the generic error text.
     */
    public interface ApiCallback
    {
        void onResponse(BaseResponse response);

        void onFailure(String message);
    }
}
