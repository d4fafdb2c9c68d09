/*
 * Verification-code field with a send button. requestCode reads the phone number from the bound
 * BaseTitleAndTextView and sends it with codeType to /index/login/code. On success it starts a
 * one-second Timer countdown and greys out the button. Ticks run on the timer thread and post
 * label updates through x.task(), driven by the button's current text. setBindPhoneView must be
 * called before a request, and the context must be a BaseActivity.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.dg.R;
import com.telrovik.android.http.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public class BaseTitleAndGetCodeView extends LinearLayout {
  private TextView   titleView;
  private EditText   codeEditText;
  private TextView   getCodeButton;
  /**
   * It is decremented before display, so the first label after sending reads "重新发送59".
   */
  private int        countdownSeconds = 60;   // 倒计时时间，单位：秒
  private Timer      countDownTimer; // 获取验证码倒计时
  private boolean    codeButtonUsable = true; // 获取验证码按钮是否可用
  private BaseTitleAndTextView bindPhoneView;
  /**
   * Sent as the code_type parameter, so callers set it before requestCode runs.
   */
  public  String     codeType;
  private Context    context;
  private String  phoneNum;

  public BaseTitleAndGetCodeView(Context context) {
    super(context);
  }

  public BaseTitleAndGetCodeView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.sample_layout_title_get_code, this);
    titleView = (TextView) findViewById(R.id.tv_title);
    codeEditText = (EditText) findViewById(R.id.et_text);

    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
    String title = array.getString(R.styleable.BaseTitleAndOtherView_titleText);
    String hint  = array.getString(R.styleable.BaseTitleAndOtherView_hint);
    array.recycle();

    setTitle(title);
    codeEditText.setHint(hint);

    getCodeButton = (TextView) findViewById(R.id.btn_sample_view);


    getCodeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        requestCode();
      }
    });
  }

  public String getText() {
    return codeEditText.getText().toString();
  }

  public void setTitle(String title) {
    if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  public void setBindPhoneView(BaseTitleAndTextView baseTitleAndTextView) {
    bindPhoneView = baseTitleAndTextView;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }



  /**
   * Does nothing while the countdown holds the button. An empty number shows a hint toast instead
   * of sending. A failure or a false status only dismisses the loading indicator, leaving the
   * button usable.
   */
  public void requestCode(){
    if (codeButtonUsable) {
      final BaseActivity activity=(BaseActivity)getContext();

      String mobile = bindPhoneView.getText();
      if(!org.kymjs.kjframe.utils.StringUtils.isEmpty(mobile)){
        activity.showLoading();
        HttpRequest.create()
                .setUri("/index/login/code")
                .addParam("mobile", mobile)
                .addParam("code_type", codeType)
                .setListener(new HttpRequest.ApiCallback() {
                  @Override
                  public void onResponse(BaseResponse response) {
                    activity.dismissLoading();
                    if (response.status) {
                      activity.showToast("验证码已发送");
                      // The countdown starts and the button is disabled only after the server
                      // reports success.
                      startCountdown();
                      setGetCodeBtnUseable(false);
                    }
                  }

                  @Override
                  public void onFailure(String errorMsg) {
                    activity.dismissLoading();
                  }
                })
                .execute();
      }else
        activity.showToastRes(R.string.str_phone_code_hint);
    }
  }

  private void setGetCodeBtnUseable(boolean usable) {
    codeButtonUsable = usable;
    if (usable) {
      getCodeButton.setBackgroundResource(R.drawable.bg_btn_green);
    } else {
      getCodeButton.setBackgroundResource(R.drawable.bg_btn_gray);
    }
  }

  private void startCountdown() {
    // A running timer is cancelled and the count reset to 60, so only one timer ticks.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
      countdownSeconds = 60;
    }

    countDownTimer = new Timer();
    countDownTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        updateCountdownText();
      }
    }, 0, 1000);
  }

  private void updateCountdownText() {
    x.task().post(new Runnable() {
      @Override
      public void run() {
        // Label-driven states: "获取验证码" becomes "重新发送59", later ticks count down, and the tick
        // after "重新发送1" restores the label and re-enables the button. Starting from 60, "重新发送1"
        // shows at 58 s and the reset happens at 59 s.
        if (getCodeButton.getText().toString().equals("获取验证码")) {
          getCodeButton.setText("重新发送" + (--countdownSeconds));
        } else if (getCodeButton.getText().toString().equals("重新发送1")) {
          // 最后结束计时
          getCodeButton.setText("获取验证码");
          // Stopping the timer here ends the ticks, and resetting to 60 prepares the next run.
          if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            countdownSeconds = 60;
          }
          // 状态复位
          countdownSeconds = 60;
          codeButtonUsable = true;
          setGetCodeBtnUseable(true);
        } else {
          getCodeButton.setText("重新发送" + (--countdownSeconds));
        }
      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops ticks after detach, so they no longer post updates to a removed view, and frees the
    // button for a new request once attached again.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
      countdownSeconds = 60;
      getCodeButton.setText("获取验证码");
      setGetCodeBtnUseable(true);
    }
  }

}
