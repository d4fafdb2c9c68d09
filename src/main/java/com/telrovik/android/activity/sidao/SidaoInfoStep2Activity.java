/*
 * Second step of the guide profile form. It prefills the ID-card and driver-licence fields from
 * the session's current user. On submit it posts all seven values to /index/driver/update_driver.
 * Text fields send their text as it stands. Each image field sends the path of its
 * UploadImageBean, or an empty string when it has none. Success opens step three, and failure only
 * shows the returned message.
 */
package com.telrovik.android.activity.sidao;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.bean.UploadImageBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.event.RequestResultEvent;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.view.BaseTitleAndDateView;
import com.telrovik.android.view.BaseTitleAndImageView;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.greenrobot.eventbus.EventBus;
import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The class binds views through the ContentView and ViewInject annotations, and initViews and
 * submit read those views, so they must be bound before either runs.
 */
@ContentView(R.layout.activity_sidao_info_step2)
public class SidaoInfoStep2Activity extends BaseActivity {
    @ViewInject(R.id.btv_card)
    private BaseTitleAndTextView idCardNumber;
    /**
     * Front, back and handheld ID-card photo fields; any of them may have no uploaded image, and
     * submit sends that case as an empty path.
     */
    @ViewInject(R.id.btv_card1)
    private BaseTitleAndImageView idCardFrontImage;
    @ViewInject(R.id.btv_card2)
    private BaseTitleAndImageView idCardBackImage;
    @ViewInject(R.id.btv_card3)
    private BaseTitleAndImageView takeIdCardImage;
    @ViewInject(R.id.btv_drive_card_pic)
    private BaseTitleAndImageView driverLicenseImage;
    @ViewInject(R.id.btv_drive_card)
    private BaseTitleAndTextView driverLicenseNumber;
    @ViewInject(R.id.btv_drive_due_data)
    private BaseTitleAndDateView driverLicenseDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("司导驾照信息");
        fillForm();
    }

    @Event(R.id.btn_submit)
    private void submit(View v) {
        // Nothing is checked before sending; whatever each getText call returns goes to the server
        // unchanged.
        String idCard = idCardNumber.getText();
        UploadImageBean idCardFrontImageBean = idCardFrontImage.getUploadImageBean();
        UploadImageBean idCardBackImageBean = idCardBackImage.getUploadImageBean();
        UploadImageBean takeIdCardImageBean = takeIdCardImage.getUploadImageBean();
        String driverLicenseNumberStr = driverLicenseNumber.getText();
        UploadImageBean driverLicenseImageBean = driverLicenseImage.getUploadImageBean();
        String driverLicenseDateStr = driverLicenseDate.getText();
        // A null UploadImageBean is sent as an empty string rather than left out, so all seven
        // parameters are always present in the request.
        HttpRequest.create()
                .setUri("/index/driver/update_driver")
                .addParam("id_card", idCard)
                .addParam("id_card_front_img", idCardFrontImageBean == null ? "" : idCardFrontImageBean.path)
                .addParam("id_card_back_img", idCardBackImageBean == null ? "" : idCardBackImageBean.path)
                .addParam("take_id_card_img", takeIdCardImageBean == null ? "" : takeIdCardImageBean.path)
                .addParam("driver_license_number", driverLicenseNumberStr)
                .addParam("driver_license_img", driverLicenseImageBean == null ? "" : driverLicenseImageBean.path)
                .addParam("driver_license_date", driverLicenseDateStr)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse res) {
                        // Only a successful update advances the flow to the vehicle step.
                        openActivity(SidaoInfoStep3Activity.class);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the form keeps what was entered, so the user can correct it
                        // and submit again.
                        showToast(msg);
                    }
                })
                .execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward activity results to subscribers over the event bus
        EventBus.getDefault().post(new RequestResultEvent(requestCode, resultCode, data));
    }

    private void fillForm() {
        // With no session user the method does nothing and the fields stay as the layout defines
        // them.
        SidaoBean currentUser = UserSession.getCurrentUser();
        if (currentUser != null) {
            // The field updates run inside the runnable posted through x.task(). Each value for
            // which the empty check is true is replaced by an empty string before it reaches its view.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    idCardNumber.setText(StringUtils.isEmpty(currentUser.id_card) ? "" : currentUser.id_card);
                    idCardFrontImage.setImageUrl(StringUtils.isEmpty(currentUser.id_card_front_img) ? "" : currentUser.id_card_front_img);
                    idCardBackImage.setImageUrl(StringUtils.isEmpty(currentUser.id_card_back_img) ? "" : currentUser.id_card_back_img);
                    takeIdCardImage.setImageUrl(StringUtils.isEmpty(currentUser.take_id_card_img) ? "" : currentUser.take_id_card_img);
                    driverLicenseImage.setImageUrl(StringUtils.isEmpty(currentUser.driver_license_img) ? "" : currentUser.driver_license_img);
                    driverLicenseNumber.setText(StringUtils.isEmpty(currentUser.driver_license_number) ? "" : currentUser.driver_license_number);
                    driverLicenseDate.setText(StringUtils.isEmpty(currentUser.driver_license_date) ? "" : currentUser.driver_license_date);
                }
            });
        }
    }
}
