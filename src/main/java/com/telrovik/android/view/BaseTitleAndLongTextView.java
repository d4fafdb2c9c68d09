/*
 * Shows a title and a text field set up from XML attributes for title, hint, and password or phone
 * input. getText and setText read and write the field directly.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 标题与输入框（支持基本的一些逻辑判断）
 */
public class BaseTitleAndLongTextView extends LinearLayout {

    private TextView titleView;
    private EditText textInput;

    /**
     * This constructor does not inflate the layout, so the title and input fields stay unset.
     */
    public BaseTitleAndLongTextView(Context context) {
        super(context);
    }

    public BaseTitleAndLongTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.sample_layout_title_long_text, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        textInput = (EditText) findViewById(R.id.et_text);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
        String title = typedArray.getString(R.styleable.BaseTitleAndOtherView_titleText);
        String hint = typedArray.getString(R.styleable.BaseTitleAndOtherView_hint);

        // Both flags default to false. If both are set, setIsPhone runs second and its input type
        // replaces the password one.
        boolean isPassword = typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_password, false);
        boolean isPhone = typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_phone, false);
        typedArray.recycle();

        setTitle(title);
        textInput.setHint(hint);
        setIsPassword(isPassword);
        setIsPhone(isPhone);
    }

    /**
     * 设置是否是密码
     */
    private void setIsPassword(boolean isPassword){
        if(isPassword){
            // The variation flag only works when combined with the text class; the field then
            // masks its characters.
            textInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_CLASS_TEXT);
        }
    }

    private void setIsPhone(boolean isPhone){
        if(isPhone){
            textInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }


    public String getText() {
        return textInput.getText().toString();
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Unlike setTitle, null or empty values are passed through, so this can clear the field.
     */
    public void setText(String content){
        textInput.setText(content);
    }
}
