/*
 * Bottom bar of four tabs, selected by a tap or by an IntegerEvent. Both routes go through
 * selectTab, which tints the chosen icon and label green and the other three black. It then posts
 * an IntegerPairEvent carrying the index. The view subscribes to IntegerEvent only between attach
 * and detach.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;
import com.telrovik.android.event.IntegerEvent;
import com.telrovik.android.event.IntegerPairEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseBottomTabView extends LinearLayout {
  private TextView titleView;
  private ImageView iconView;
  private List<ImageView> iconViews;
  private List<TextView> textViews;

  public BaseBottomTabView(Context context) {
    super(context);
  }

  public BaseBottomTabView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.sample_layout_tab_bottom_four, this);

    titleView = (TextView) findViewById(R.id.tv_title);
    iconView = (ImageView) findViewById(R.id.iv_img);

    // The styled attributes are obtained and recycled without reading any value.
    getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView).recycle();

    iconViews = new ArrayList<>();
    // Each pass adds all four icons, so the list ends with 16 entries repeating iv_1..iv_4.
    // selectTab reads only indices 0 to 3, which map to iv_1 through iv_4.
    for (int i = 0; i < 4; i++) {
      iconViews.add((ImageView)findViewById(R.id.iv_1));
      iconViews.add((ImageView)findViewById(R.id.iv_2));
      iconViews.add((ImageView)findViewById(R.id.iv_3));
      iconViews.add((ImageView)findViewById(R.id.iv_4));
    }

    textViews = new ArrayList<>();
    // Same pattern as the icons: 16 entries, of which indices 0 to 3 are tv_1 through tv_4.
    for (int i = 0; i < 4; i++) {
      textViews.add((TextView)findViewById(R.id.tv_1));
      textViews.add((TextView)findViewById(R.id.tv_2));
      textViews.add((TextView)findViewById(R.id.tv_3));
      textViews.add((TextView)findViewById(R.id.tv_4));
    }

    findViewById(R.id.btn_1).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(0);
      }
    });

    findViewById(R.id.btn_2).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(1);
      }
    });
    findViewById(R.id.btn_3).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(2);
      }
    });
    findViewById(R.id.btn_4).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectTab(3);
      }
    });
  }


  /**
   * An index outside 0 to 3 leaves all four tabs black but still posts the event. Each tab's icon
   * is tinted through its drawable and its label through setTextColor.
   */
  public void selectTab(int index){
    for (int i = 0; i < 4; i++) {
      if(index == i){
        iconViews.get(i).getDrawable().setTint(getResources().getColor(R.color.default_green));
      }else{
        iconViews.get(i).getDrawable().setTint(getResources().getColor(R.color.defalut_black));
      }
    }

    for (int i = 0; i < 4; i++) {
      if(index == i){
        textViews.get(i).setTextColor(getResources().getColor(R.color.default_green));
      }else{
        textViews.get(i).setTextColor(getResources().getColor(R.color.defalut_black));
      }
    }

    // The first value is always 0 and the second is the selected index.
    EventBus.getDefault().post(new IntegerPairEvent(0,index));

  }

  /**
   * Lets other code select a tab; selectTab posts IntegerPairEvent rather than IntegerEvent, so
   * this handler does not retrigger itself.
   */
  @Subscribe
  public void tabSelect(IntegerEvent event){
      selectTab(event.value);
  }

  /**
   * 设置图标资源，资源 id 无效时不设置
   */
  public void setImageRes(int res) {
    if (res > 0) {
      iconView.setImageResource(res);
    }
  }

  public void setTitle(String title) {
    // A null or empty title keeps the current text.
    if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }
}
