/*
 * Edit text that shows a clear icon on the right only while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon is the XML right drawable if one is set,
 * otherwise R.drawable.close. It listens to its own focus and text changes to toggle the icon.
 * Setting another focus listener from outside replaces its own.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telrovik.android.dg.R;

public class SampleClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
	/**
	 * 删除按钮的引用
	 */
	private Drawable clearDrawable;

	/**
	 * 控件是否有焦点
	 */
	private boolean hasFocus;


	/**
	 * Passes null attributes to the two-argument constructor, so the clear icon is set up here as
	 * well.
	 */
	public SampleClearEditText(Context context) {
		this(context, null);
	}

	public SampleClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClearDrawable();

	}

	public SampleClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initClearDrawable();
	}

	/**
	 * 获取clear按钮的图片并设置给editText
	 */
	private void initClearDrawable() {
		//获取EditText的右边DrawableRight
		clearDrawable = getCompoundDrawables()[2];
		// Without an XML right drawable, the bundled close icon is used.
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.close);
		}
		// setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
		// its natural size first; without them it would draw at zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		this.setOnFocusChangeListener(this);
		this.addTextChangedListener(this);
		// Starts hidden, since the field has no focus yet.
		setDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit area runs from the icon's left edge to the view's right edge. For
				// example, with width 500, totalPaddingRight 80 and paddingRight 16, a tap with x
				// between 436 and 500 clears the text.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() + getPaddingRight()) && (event.getX() < (getWidth()));
				if (touchable) {// 点击DrawableRight图标
					this.setText("");
				}
			}
		}
		// The event still goes to the superclass, so normal cursor and focus handling happen after
		// the clear.
		return super.onTouchEvent(event);
	}

	// 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			// On gaining focus the icon shows only if there is text; losing focus always hides it.
			setDrawableVisible(getText().length() > 0);
		} else {
			setDrawableVisible(false);
		}
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a focused field shows the icon, so text set while unfocused keeps it hidden.
		if (hasFocus) {
			setDrawableVisible(s.length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable editable) {
	}


	/**
	 * 设置清除图标的显示与隐藏
	 */
	protected void setDrawableVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		// Only the right slot changes; the left, top and bottom drawables are kept.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

}
