/*
 * Shows a title and a single input field set up from XML for title, hint, password or phone. It
 * can also turn editing off and reveal a right-hand button with caller-supplied text and a click
 * action.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 标题与输入框（支持基本的一些逻辑判断）
 */
public class BaseTitleAndTextView extends LinearLayout {

    private TextView titleView;
    private EditText inputView;
    private TextView rightButton;

    /**
     * Without attributes the layout is never inflated, so every setter would find its views unset.
     */
    public BaseTitleAndTextView(Context context) {
        super(context);
    }

    public BaseTitleAndTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.sample_layout_title_text, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        inputView = (EditText) findViewById(R.id.et_text);
        rightButton = (TextView) findViewById(R.id.btn_right);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
        String title = typedArray.getString(R.styleable.BaseTitleAndOtherView_titleText);
        String hint = typedArray.getString(R.styleable.BaseTitleAndOtherView_hint);

        boolean isPassword = typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_password, false);
        boolean isPhone = typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_phone, false);
        typedArray.recycle();

        setTitle(title);
        inputView.setHint(hint);
        setIsPassword(isPassword);
        // Phone is applied after password, so when both attributes are true the field ends up as a
        // phone field.
        setIsPhone(isPhone);
    }

    /**
     * 设置是否是密码
     */
    private void setIsPassword(boolean isPassword){
        if(isPassword){
            inputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
        }
    }

    private void setIsPhone(boolean isPhone){
        if(isPhone){
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }


    public String getText() {
        return inputView.getText().toString();
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setText(String content){
        // Null or empty content is ignored, so this method cannot clear the field.
        if(StringUtils.isEmpty(content)){
            return;
        }
        inputView.setText(content);
    }

    public void setCanEdit(boolean isEdit){
        // A disabled field still shows its text but cannot be edited; passing true turns editing
        // back on.
        inputView.setEnabled(isEdit);
    }

    public void setRightButton(String text, View.OnClickListener listener){
        // Each call makes the button visible and replaces its label and listener.
        rightButton.setVisibility(VISIBLE);
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }
}
