/*
 * Third step of the guide profile form, for vehicle details. It prefills six text or date fields
 * and six photo fields from the session's current user. On submit it posts them to
 * /index/driver/update_car. Photo fields send the path of their UploadImageBean, or an empty
 * string when none is set. Success calls finishAllActivities and then returns the flow to
 * SidaoInfoStep1Activity. Failure only shows the message.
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
 * The class binds views through the ContentView and ViewInject annotations, and both the prefill
 * in initViews and submit depend on those views being bound.
 */
@ContentView(R.layout.activity_sidao_info_step3)
public class SidaoInfoStep3Activity extends BaseActivity {
    @ViewInject(R.id.btv_car_name)
    private BaseTitleAndTextView carName;
    @ViewInject(R.id.btv_car_type)
    private BaseTitleAndTextView carType;
    @ViewInject(R.id.btv_car_seat_num)
    private BaseTitleAndTextView carSeats;
    /**
     * Date fields are read and written as plain strings through getText and setText; no date
     * parsing happens in this class.
     */
    @ViewInject(R.id.btv_car_date)
    private BaseTitleAndDateView carProductDate;
    @ViewInject(R.id.btv_car_card_num)
    private BaseTitleAndTextView plateNumber;
    @ViewInject(R.id.btv_car_drive_card_due_date)
    private BaseTitleAndDateView drivingPermitDate;
    /**
     * Six photo fields, for the driving permit, insurance, car front, car back, interior and
     * trunk, each sent by its upload path.
     */
    @ViewInject(R.id.btv_car1)
    private BaseTitleAndImageView drivingPermitImage;
    @ViewInject(R.id.btv_car2)
    private BaseTitleAndImageView insuranceImage;
    @ViewInject(R.id.btv_car3)
    private BaseTitleAndImageView carFrontImage;
    @ViewInject(R.id.btv_car4)
    private BaseTitleAndImageView carBackImage;
    @ViewInject(R.id.btv_car5)
    private BaseTitleAndImageView inCarImage;
    @ViewInject(R.id.btv_car6)
    private BaseTitleAndImageView trunkPhotoImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Prefilling here means every time the step is shown, the stored vehicle values reappear.
        setTitleText("司导车辆信息");
        fillForm();
    }

    @Event(R.id.btn_submit)
    private void submit(View v) {
        // The seat count is read as text and sent as text; nothing here checks that it is a
        // number.
        String carNameStr = carName.getText();
        String carTypeStr = carType.getText();
        String carSeatsStr = carSeats.getText();
        String carProductDateStr = carProductDate.getText();
        String plateNumberStr = plateNumber.getText();
        String drivingPermitDateStr = drivingPermitDate.getText();
        UploadImageBean drivingPermitImageBean = drivingPermitImage.getUploadImageBean();
        UploadImageBean insuranceImageBean = insuranceImage.getUploadImageBean();
        UploadImageBean carFrontImageBean = carFrontImage.getUploadImageBean();
        UploadImageBean carBackImageBean = carBackImage.getUploadImageBean();
        UploadImageBean inCarImageBean = inCarImage.getUploadImageBean();
        UploadImageBean trunkPhotoImageBean = trunkPhotoImage.getUploadImageBean();

        // The request keys differ from the view names: carName goes out as car_brand,
        // insuranceImage as insurance, and the four car photos as car_front, car_back, in_car and
        // trunk_photo. fillForm reads the same keys back from SidaoBean.
        HttpRequest.create()
                .setUri("/index/driver/update_car")
                .addParam("car_brand", carNameStr)
                .addParam("car_type", carTypeStr)
                .addParam("seats", carSeatsStr)
                .addParam("car_product_date", carProductDateStr)
                .addParam("plate_number", plateNumberStr)
                .addParam("driving_permit_date", drivingPermitDateStr)
                .addParam("driving_permit_img", drivingPermitImageBean == null ? "" : drivingPermitImageBean.path)
                .addParam("insurance", insuranceImageBean == null ? "" : insuranceImageBean.path)
                .addParam("car_front", carFrontImageBean == null ? "" : carFrontImageBean.path)
                .addParam("car_back", carBackImageBean == null ? "" : carBackImageBean.path)
                .addParam("in_car", inCarImageBean == null ? "" : inCarImageBean.path)
                .addParam("trunk_photo", trunkPhotoImageBean == null ? "" : trunkPhotoImageBean.path)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse res) {
                        // finishAllActivities runs before the flow returns to step one, and only
                        // after a successful update; the failure path leaves it alone.
                        finishAllActivities();
                        openActivity(SidaoInfoStep1Activity.class);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the entered values stay in place for another attempt.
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
        // Without a session user the form is left unfilled.
        SidaoBean currentUser = UserSession.getCurrentUser();
        if (currentUser != null) {
            // All twelve updates run inside the runnable posted through x.task(). The view fields
            // are read there rather than earlier.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    // Each value is replaced by an empty string when the empty check is true for it. Text
                    // and date views get setText, and photo views get setImageUrl.
                    carName.setText(StringUtils.isEmpty(currentUser.car_brand) ? "" : currentUser.car_brand);
                    carType.setText(StringUtils.isEmpty(currentUser.car_type) ? "" : currentUser.car_type);
                    carSeats.setText(StringUtils.isEmpty(currentUser.seats) ? "" : currentUser.seats);
                    carProductDate.setText(StringUtils.isEmpty(currentUser.car_product_date) ? "" : currentUser.car_product_date);
                    plateNumber.setText(StringUtils.isEmpty(currentUser.plate_number) ? "" : currentUser.plate_number);
                    drivingPermitDate.setText(StringUtils.isEmpty(currentUser.driving_permit_date) ? "" : currentUser.driving_permit_date);
                    drivingPermitImage.setImageUrl(StringUtils.isEmpty(currentUser.driving_permit_img) ? "" : currentUser.driving_permit_img);
                    insuranceImage.setImageUrl(StringUtils.isEmpty(currentUser.insurance) ? "" : currentUser.insurance);
                    carFrontImage.setImageUrl(StringUtils.isEmpty(currentUser.car_front) ? "" : currentUser.car_front);
                    carBackImage.setImageUrl(StringUtils.isEmpty(currentUser.car_back) ? "" : currentUser.car_back);
                    inCarImage.setImageUrl(StringUtils.isEmpty(currentUser.in_car) ? "" : currentUser.in_car);
                    trunkPhotoImage.setImageUrl(StringUtils.isEmpty(currentUser.trunk_photo) ? "" : currentUser.trunk_photo);
                }
            });
        }
    }
}
