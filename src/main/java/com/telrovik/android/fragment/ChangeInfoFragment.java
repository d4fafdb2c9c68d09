/*
 * Edits the driver's profile. Fields are filled from UserSession's cached user in initViews, and
 * again whenever a SidaoEvent arrives on EventBus. The fragment joins EventBus in onViewReady and
 * leaves in onRelease. A StringEvent carrying a cropped image path starts a base64 upload, and the
 * returned path is kept in uploadedImage. Submit sends every field's text plus that path to
 * update_info and closes the activity 1.5 seconds after any reply. Logout removes the saved token
 * and opens the login screen.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.activity.user.ChangePhoneActivity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.event.SidaoEvent;
import com.telrovik.android.event.StringEvent;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.bean.UploadImageBean;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.FileBase64Util;
import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.view.BaseAvatarImageView;
import com.telrovik.android.view.BaseTitleAndDateView;
import com.telrovik.android.view.BaseTitleAndSexView;
import com.telrovik.android.view.BaseTitleAndTextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_change_info)
public class ChangeInfoFragment extends BaseFragment {

    @ViewInject(R.id.btn_phone)
    private BaseTitleAndTextView phoneView;

    @ViewInject(R.id.bv_avatar)
    private BaseAvatarImageView avatarView;

    @ViewInject(R.id.btv_name)
    private BaseTitleAndTextView nameView;

    @ViewInject(R.id.btv_sex)
    private BaseTitleAndSexView sexView;

    @ViewInject(R.id.btv_birth)
    private BaseTitleAndDateView birthView;

    @ViewInject(R.id.btv_hometown)
    private BaseTitleAndTextView hometownView;

    @ViewInject(R.id.btv_domicile)
    private BaseTitleAndTextView domicileView;

    @ViewInject(R.id.btv_wechat)
    private BaseTitleAndTextView wechatView;

    @ViewInject(R.id.btv_card)
    private BaseTitleAndTextView cardView;

    /**
     * Avatar path sent as head_img. fillUserInfo seeds it from the user's existing head_img, and a
     * successful upload replaces it with the server's reply. While it is null, submit sends an
     * empty string.
     */
    private UploadImageBean uploadedImage;

    @Override
    protected void onRelease() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The isRegistered check stops a repeated onViewReady from registering twice, which EventBus
     * rejects with an exception.
     */
    @Override
    protected void onViewReady() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Removes the saved token, finishes the open activities through BaseActivity, then opens
     * LoginActivity. The host must be a BaseActivity for the casts.
     */
    @Event(R.id.btn_logout)
    private void logout(View view) {
        SPUtils.getInstance().remove("token");
        ((BaseActivity)getActivity()).finishAllActivities();
        ((BaseActivity)getActivity()).openActivity(LoginActivity.class);
    }

    private void fillUserInfo() {
        final SidaoBean driverInfo = UserSession.getCurrentUser();
        if (driverInfo != null) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    nameView.setText(StringUtils.isEmpty(driverInfo.realname) ? "" : driverInfo.realname);
                    // "girl" shows as 女, any other non-empty value as 男, and submit maps the text
                    // back.
                    sexView.setText(StringUtils.isEmpty(driverInfo.sex) ? "" : (driverInfo.sex.equals("girl") ? "女" : "男"));
                    birthView.setText(StringUtils.isEmpty(driverInfo.birthday) ? "" : driverInfo.birthday);
                    domicileView.setText(StringUtils.isEmpty(driverInfo.domicile) ? "" : driverInfo.domicile);
                    hometownView.setText(StringUtils.isEmpty(driverInfo.hometown) ? "" : driverInfo.hometown);
                    wechatView.setText(StringUtils.isEmpty(driverInfo.weixin_no) ? "" : driverInfo.weixin_no);
                    cardView.setText(StringUtils.isEmpty(driverInfo.id_card) ? "" : driverInfo.id_card);
                    // phone
                    phoneView.setText(StringUtils.isEmpty(driverInfo.mobile) ? driverInfo.account : driverInfo.mobile);
                    phoneView.setCanEdit(false);
                    phoneView.setRightButton("修改手机号", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openActivity(ChangePhoneActivity.class);
                        }
                    });
                    //avatar
                    if (!StringUtils.isEmpty(driverInfo.head_img)) {
                        avatarView.setImageUrl(driverInfo.head_img);
                        UploadImageBean uploadImageBean = new UploadImageBean();
                        uploadImageBean.path = driverInfo.head_img;
                        uploadedImage = uploadImageBean;
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        fillUserInfo();
    }

    /**
     * fillUserInfo does its own posting to the UI thread, so this handler can run on any thread.
     */
    @Subscribe
    public void onLoadUserFinished(SidaoEvent event) {
        fillUserInfo();
    }

    @Event(R.id.btn_submit)
    private void submit(View view) {
        String realname = nameView.getText();
        String sex = sexView.getText();
        String birthday = birthView.getText();
        String hometown = hometownView.getText();
        String weixin_no = wechatView.getText();
        String id_card = cardView.getText();
        String domicile = domicileView.getText();
        String mobile = phoneView.getText();
        String headImage = uploadedImage == null ?  "" : uploadedImage.path;
        HttpRequest.create().setUri("/index/driver/update_info")
                .addParam("realname", realname)
                .addParam("sex", StringUtils.isEmpty(sex) ? "" : (sex.equals("男") ? "boy" : "girl"))
                .addParam("birthday", birthday)
                .addParam("weixin_no", weixin_no)
                .addParam("domicile", domicile)
                .addParam("id_card", id_card)
                .addParam("hometown", hometown)
                .addParam("mobile", mobile)
                .addParam("head_img", headImage)
                .setListener(new HttpRequest.ApiCallback() {
            @Override
            public void onResponse(BaseResponse response) {
                // Closes after 1.5 s whatever the reply's status. The getActivity check covers a
                // fragment detached during the wait.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1500);
            }

            @Override
            public void onFailure(String str) {

            }
        }).execute();

    }

    /**
     * The file is read, base64-encoded, prefixed as a JPEG data URI and posted with the session
     * token. Only a reply with status true changes uploadedImage, so a failed upload keeps the
     * previous avatar for submit.
     */
    @Subscribe
    public void imageCropFinished(StringEvent event) {
        // upload
        String imagePath = event.value;
        showLoading();
        RequestParams params = new RequestParams(ApiConfig.baseUrl + "/index/upload/img");
        params.addParameter("token", UserSession.getToken());
        File file = new File(imagePath);
        try {
            String imageBase64 = FileBase64Util.encode(file);
            imageBase64 = "data:image/jpeg;base64," + imageBase64;
            params.addParameter("base64", imageBase64);
            LogUtils.logMessage(imageBase64);
            // xUtils calls onFinished after success, error or cancel, so loading is dismissed once
            // per request. The catch below handles failures thrown before the request starts, such
            // as an unreadable file.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logMessage(result);
                    BaseResponse<UploadImageBean> response = new BaseResponse<UploadImageBean>(result, UploadImageBean.class);
                    if (response.status) {
                        uploadedImage = response.data;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logMessage(ex.getMessage());
                    showToast("图片上传失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }

    }
}
