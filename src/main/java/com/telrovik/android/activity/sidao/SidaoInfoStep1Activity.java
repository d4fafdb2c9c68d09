/*
 * Runs the first step of a driver-guide profile. It fetches the driver record into UserSession,
 * then shows either a status panel or a prefilled form; on submit it sends the basic fields and
 * opens SidaoInfoStep2Activity. A cropped avatar arrives as a StringEvent, is uploaded as base64,
 * and its result path is kept in uploadedImage for the next submit. A NotificationEvent triggers a
 * fresh fetch that, once the record is checked and agreed, routes to MainActivity or to the
 * deposit page. EventBus registration in initEvents and removal in releaseResources bracket both
 * subscriptions.
 */
package com.telrovik.android.activity.sidao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.base.ActivityStack;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.bean.UploadImageBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.event.IntentResultEvent;
import com.telrovik.android.event.NotificationEvent;
import com.telrovik.android.event.StringEvent;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.FileBase64Util;
import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.view.BaseAvatarImageView;
import com.telrovik.android.view.BaseTitleAndDateView;
import com.telrovik.android.view.BaseTitleAndSexView;
import com.telrovik.android.view.BaseTitleAndTextView;
import com.telrovik.android.view.BaseUserStatusView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善司导信息1
 */
@ContentView(R.layout.activity_sidao_info_step1)
public class SidaoInfoStep1Activity extends BaseActivity {

    @ViewInject(R.id.btv_hometown)
    private BaseTitleAndTextView hometownView;
    @ViewInject(R.id.btn_phone)
    private BaseTitleAndTextView phoneView;

    @ViewInject(R.id.btv_name)
    private BaseTitleAndTextView nameView;
    @ViewInject(R.id.btv_sex)
    private BaseTitleAndSexView sexView;
    @ViewInject(R.id.btv_birth)
    private BaseTitleAndDateView birthView;
    @ViewInject(R.id.btv_address1)
    private BaseTitleAndTextView addressView;
    @ViewInject(R.id.btv_wechat)
    private BaseTitleAndTextView wechatView;
    @ViewInject(R.id.btv_card)
    private BaseTitleAndTextView cardView;

    @ViewInject(R.id.ll_centent)
    private ScrollView contentScroll;
    @ViewInject(R.id.ll_status)
    private ViewGroup statusContainer;
    @ViewInject(R.id.btv_status)
    private BaseUserStatusView statusView;

    @ViewInject(R.id.bv_avatar)
    private BaseAvatarImageView avatarView;

    /**
     * Holds the avatar path sent as head_img. It is set from the existing head_img in fillUserInfo
     * or from the upload reply in imageCropFinished, whichever ran last; null means an empty
     * string is sent.
     */
    private UploadImageBean uploadedImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts once super.onCreate returns, and its callback later decides which panel
        // is visible.
        loadDriverInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("司导基本信息");
        // When this is the only activity on the stack there is nothing to go back to, so the left
        // button is hidden.
        if (ActivityStack.getInstance().getActivityCount() == 1) {
            hideLeftButton();
        }
        setRightButtonHidden(false);

        // The right text action opens LoginActivity with isShowLeftBtn set to true, without
        // finishing this screen.
        setRightText("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("isShowLeftBtn", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvents() {
        // Registering this instance lets imageCropFinished and handleNotificationEvent receive
        // events.
        // releaseResources must unregister the same instance, or EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void releaseResources() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Picks the visible panel from the session user. When the empty check is false for car_type, the status
     * panel is shown with the form hidden, and its submit button switches to the prefilled form;
     * otherwise the form is filled at once. With no session user nothing changes.
     */
    private void showDriverInfo() {
        final SidaoBean user = UserSession.getCurrentUser();
        if (user != null) {
            if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(user.car_type)) {
                statusContainer.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);

                statusView.setUser(user);
                statusView.setOnSubmitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fillUserInfo();
                    }
                });
            } else {
                statusContainer.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);

                fillUserInfo();
            }
        }
    }


    /**
     * Posts all UI work to the xUtils task handler. Both panels are toggled there as well, so this
     * method also serves as the switch away from the status panel.
     */
    private void fillUserInfo() {
        final SidaoBean user = UserSession.getCurrentUser();
        if (user != null) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    statusContainer.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                    nameView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.realname) ? "" : user.realname);
                    // When the empty check is true for sex the female label is shown. Otherwise the stored
                    // value girl shows the female label and any other value shows the male label.
                    sexView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.sex) ? "女" : (user.sex.equals("girl") ? "女" : "男"));
                    birthView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.birthday) ? "" : user.birthday);
                    addressView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.domicile) ? "" : user.domicile);
                    wechatView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.weixin_no) ? "" : user.weixin_no);
                    hometownView.setText(org.kymjs.kjframe.utils.StringUtils.isEmpty(user.hometown) ? "" : user.hometown);
                    if (!StringUtils.isEmpty(user.head_img)) {
                        avatarView.setImageUrl(user.head_img);
                        // Seeding uploadedImage with the existing URL means a submit without a new
                        // crop sends the current avatar instead of an empty string.
                        UploadImageBean imageBean = new UploadImageBean();
                        imageBean.path = user.head_img;
                        uploadedImage = imageBean;
                    }
                }
            });
        }
    }


    @Event(R.id.btn_submit)
    private void submit(View view) {
        String name = nameView.getText();
        String sex = sexView.getText();
        String birth = birthView.getText();
        String address = addressView.getText();
        String hometown = hometownView.getText();
        String wechat = wechatView.getText();

        // Fields go out as read, with no local checks. The sex label is mapped back in the reverse
        // of fillUserInfo: the male label becomes boy, an unset one stays empty and any other
        // becomes girl.
        HttpRequest.create()
                .setUri("/index/driver/update_base")
                .addParam("realname", name)
                .addParam("sex", StringUtils.isEmpty(sex) ? "" : (sex.equals("男") ? "boy" : "girl"))
                .addParam("birthday", birth)
                .addParam("weixin_no", wechat)
                .addParam("domicile", address)
                .addParam("hometown", hometown)
                .addParam("head_img", uploadedImage == null ? "" : uploadedImage.path)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // Only a true status moves on to step two; otherwise the server's message
                        // is toasted.
                        if (response.status) {
                            openActivity(SidaoInfoStep2Activity.class);
                        } else {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                    }
                })
                .execute();
    }


    /**
     * Fetches the driver record without a loading indicator and parses data as SidaoBean. On a
     * true status it replaces the session user before calling showDriverInfo, which reads it back
     * from UserSession. A false status or a failure leaves the screen as laid out.
     */
    private void loadDriverInfo() {
        HttpRequest.create()
                .setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setShowLoading(false)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.status) {
                            UserSession.setCurrentUser((SidaoBean) response.data);
                            showDriverInfo();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                })
                .execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 裁剪结束后上传图片
     */
    @Subscribe
    public void imageCropFinished(StringEvent event) {
        // value carries the cropped image's file path, which is read from disk and encoded.
        String cropImagePath = event.value;
        // showLoading is paired with dismissLoading in onFinished, which the xUtils callback calls
        // after success, error or cancel.
        showLoading();

        RequestParams params = new RequestParams(ApiConfig.baseUrl + "/index/upload/img");
        params.addParameter("token", UserSession.getToken());
        File file = new File(cropImagePath);
        try {
            // The base64 text gets a JPEG data-URI prefix and is sent as the base64 parameter
            // together with the session token.
            String encode = "data:image/jpeg;base64," + FileBase64Util.encode(file);
            params.addParameter("base64", encode);
            LogUtils.logMessage(encode);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logMessage(result);
                    BaseResponse response = new BaseResponse<>(result, UploadImageBean.class);
                    // Only a true status replaces uploadedImage. On an error or a false status the
                    // previous path is kept and sent on the next submit.
                    if (response.status) {
                        uploadedImage = (UploadImageBean) response.data;
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    LogUtils.logMessage(throwable.getMessage());
                    showToast("图片上传失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        // Refetches the driver record whenever a NotificationEvent arrives. It acts only if there
        // is a session user and the reply status is true.
        HttpRequest.create()
                .setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setShowLoading(false)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.status) {
                            if (UserSession.getCurrentUser() != null) {
                                final SidaoBean user = (SidaoBean) response.data;
                                // The reply replaces the session user before its flags are tested.
                                // ischeck must be 1 for anything to happen; then an isagree of 1
                                // means approved and any other value means rejected.
                                UserSession.setCurrentUser(user);
                                if (user.ischeck == 1) {
                                    if (user.isagree == 1) {
                                        showToast("审核通过");
                                        // After 1.5 s finishAllActivities runs. Then an isdeposit of
                                        // 1 opens MainActivity, and any other value opens
                                        // AutoFragmentActivity with the DepositFragment class name
                                        // in the cls extra.
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finishAllActivities();
                                                if (user.isdeposit == 1) {
                                                    openActivity(MainActivity.class);
                                                } else {
                                                    Intent intent = new Intent(getApplicationContext(), AutoFragmentActivity.class);
                                                    intent.putExtra("cls", DepositFragment.class.getName());
                                                    startActivity(intent);
                                                }
                                            }
                                        }, 1500);
                                    } else {
                                        showToast("审核不通过");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                })
                .execute();
    }


    /**
     * Results are not handled here; they are rebroadcast as IntentResultEvent on the default
     * EventBus, and super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.getDefault().post(new IntentResultEvent(requestCode, resultCode, data));
    }
}
