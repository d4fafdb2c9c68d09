/*
 * Tests the three driver profile steps against the driver record on the test server: personal
 * details with avatar, ID and licence photos, then vehicle details. Each test signs in itself, and
 * some first edit the stored driver to choose which branch a step shows. Tests then fill fields,
 * pick or take photos and submit. A submit starts the next step, with step 3 going back to step 1,
 * and the saved values are read back from the driver record. Approval notices arrive as a
 * NotificationEvent posted on the default EventBus.
 */
package com.telrovik.android.activity.sidao;

import android.view.View;
import android.view.ViewGroup;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.NotificationEvent;
import com.telrovik.android.view.BaseTitleAndImageView;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The three profile steps. */
public class ProfileStepsTest extends AppTestCase {

    /**
     * Starts step 1 and waits until it has fetched the driver, so anything that depends on the
     * record is settled before the test asserts.
     */
    private SidaoInfoStep1Activity step1() {
        SidaoInfoStep1Activity step1 = start(SidaoInfoStep1Activity.class);
        waitFor("the driver", () -> server.last("/index/driver/index") != null);
        return step1;
    }

    @Test
    public void step1ShowsThePrefilledFormAndSubmitsWithTheUploadedAvatar() throws Exception {
        signIn();
        // Removing car_type makes step 1 show the form rather than the status panel, which shows
        // when the record keeps it.
        server.driver("13800000001").remove("car_type");
        SidaoInfoStep1Activity step1 = step1();
        assertEquals(View.VISIBLE, step1.findViewById(R.id.ll_centent).getVisibility());
        assertEquals(View.GONE, step1.findViewById(R.id.ll_status).getVisibility());
        assertEquals("王师傅", ((BaseTitleAndTextView) step1.findViewById(R.id.btv_name)).getText());
        // The sex row shows 男, and step 1 sends it back as "boy".
        assertEquals("男", text(step1.findViewById(R.id.btv_sex), R.id.tv_date));

        pickPhoto(step1, ((ViewGroup) step1.findViewById(R.id.bv_avatar)).getChildAt(0));
        waitFor("the upload", () -> server.last("/index/upload/img") != null);
        // The photo is uploaded as a JPEG data URI string.
        assertTrue(server.last("/index/upload/img").getString("base64").startsWith("data:image/jpeg;base64,"));
        fill(step1, R.id.btv_name, "王大师");
        click(step1.findViewById(R.id.btn_submit));
        // Submit moves on to step 2, and by then the server holds the new name, the uploaded head
        // image and the sex value.
        assertEquals(SidaoInfoStep2Activity.class.getName(), nextStarted(step1).getComponent().getClassName());
        assertEquals("王大师", server.driver("13800000001").getString("realname"));
        assertEquals("/uploads/1.jpg", server.driver("13800000001").getString("head_img"));
        assertEquals("boy", server.driver("13800000001").getString("sex"));
    }

    @Test
    public void step1TakesTheAvatarWithTheCamera() throws Exception {
        signIn();
        server.driver("13800000001").remove("car_type");
        SidaoInfoStep1Activity step1 = step1();
        // The camera path ends in the same upload request as picking a photo.
        takePhoto(step1, ((ViewGroup) step1.findViewById(R.id.bv_avatar)).getChildAt(0));
        waitFor("the upload", () -> server.last("/index/upload/img") != null);
    }

    @Test
    public void step1ShowsTheStatusPanelOnceTheCarIsGiven() throws Exception {
        signIn();
        SidaoInfoStep1Activity step1 = step1();
        // With car_type still on the record, the status panel shows approval and a paid deposit.
        assertEquals(View.VISIBLE, step1.findViewById(R.id.ll_status).getVisibility());
        assertEquals("恭喜您，您的资料已经通过审核！", text(step1.findViewById(R.id.btv_status), R.id.tv_label1));
        assertEquals("已缴纳押金", text(step1.findViewById(R.id.btv_status), R.id.tv_label2));
    }

    @Test
    public void approvalNoticeRechecksTheDriverAndRoutes() throws Exception {
        signIn();
        // isagree 0 together with a refused check keeps the resubmit button visible.
        server.driver("13800000001").fluentPut("isagree", 0).fluentPut("check_status", "refuse");
        SidaoInfoStep1Activity step1 = step1();
        View resubmit = step1.findViewById(R.id.btv_status).findViewById(R.id.btn_submit);
        assertEquals(View.VISIBLE, resubmit.getVisibility());

        // Each notice makes step 1 check the driver again: the first gives the refused toast;
        // after isagree is set to 1, the second gives the approval toast, starts the main screen
        // and finishes step 1.
        EventBus.getDefault().post(new NotificationEvent());
        waitForToast("审核不通过");
        server.driver("13800000001").put("isagree", 1);
        EventBus.getDefault().post(new NotificationEvent());
        waitForToast("审核通过");
        assertEquals(MainActivity.class.getName(), nextStarted(step1).getComponent().getClassName());
        assertTrue(step1.isFinishing());
    }

    @Test
    public void step2SendsLicenceFieldsAndTheUploadOfThePickedPhotoOnly() throws Exception {
        signIn();
        SidaoInfoStep2Activity step2 = start(SidaoInfoStep2Activity.class);
        // The ID card number comes prefilled from the driver record.
        assertEquals("110101198506010011", ((BaseTitleAndTextView) step2.findViewById(R.id.btv_card)).getText());
        BaseTitleAndImageView front = step2.findViewById(R.id.btv_card1);
        pickPhoto(step2, front.findViewById(R.id.iv_img));
        waitFor("the upload", () -> front.getUploadImageBean() != null);
        // Only the front photo was picked, so the back has no upload, and step 2 sends it as an
        // empty string.
        assertNull(((BaseTitleAndImageView) step2.findViewById(R.id.btv_card2)).getUploadImageBean());
        fill(step2, R.id.btv_drive_card, "D-42");

        click(step2.findViewById(R.id.btn_submit));
        assertEquals(SidaoInfoStep3Activity.class.getName(), nextStarted(step2).getComponent().getClassName());
        assertEquals("/uploads/1.jpg", server.driver("13800000001").getString("id_card_front_img"));
        assertEquals("", server.driver("13800000001").getString("id_card_back_img"));
        // The typed licence number reaches the server unchanged.
        assertEquals("D-42", server.driver("13800000001").getString("driver_license_number"));
    }

    @Test
    public void step2TakesAPhotoWithTheCamera() throws Exception {
        signIn();
        SidaoInfoStep2Activity step2 = start(SidaoInfoStep2Activity.class);
        BaseTitleAndImageView front = step2.findViewById(R.id.btv_card1);
        takePhoto(step2, front.findViewById(R.id.iv_img));
        // The taken photo must end up uploaded on the front card view, the same as a picked one.
        waitFor("the upload", () -> front.getUploadImageBean() != null);
    }

    @Test
    public void step2SaysSoWhenAPhotoUploadFails() throws Exception {
        signIn();
        SidaoInfoStep2Activity step2 = start(SidaoInfoStep2Activity.class);
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        pickPhoto(step2, step2.findViewById(R.id.btv_card1).findViewById(R.id.iv_img));
        waitForToast("图片上传失败");
        ApiConfig.baseUrl = server.url();
    }

    @Test
    public void step3SendsTheVehicleForReviewAndReturnsToStep1() throws Exception {
        signIn();
        SidaoInfoStep3Activity step3 = start(SidaoInfoStep3Activity.class);
        // The plate number comes prefilled from the driver record.
        assertEquals("京A12345", ((BaseTitleAndTextView) step3.findViewById(R.id.btv_car_card_num)).getText());
        fill(step3, R.id.btv_car_type, "中巴");
        pickPhoto(step3, step3.findViewById(R.id.btv_car6).findViewById(R.id.iv_img));
        // The vehicle photo must finish uploading before submit.
        waitFor("the upload", () -> server.last("/index/upload/img") != null);

        click(step3.findViewById(R.id.btn_submit));
        // Step 3 sends the vehicle for review: the server sets check_status to applying, and the
        // screen returns to step 1 and finishes.
        assertEquals(SidaoInfoStep1Activity.class.getName(), nextStarted(step3).getComponent().getClassName());
        assertEquals("中巴", server.driver("13800000001").getString("car_type"));
        assertEquals("applying", server.driver("13800000001").getString("check_status"));
        assertTrue(step3.isFinishing());
    }
}
