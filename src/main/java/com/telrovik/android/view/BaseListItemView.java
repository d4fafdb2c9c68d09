/*
 * List row with a title and an icon, inflated into the view itself. Both are set from XML
 * attributes through setters that ignore an empty title or a non-positive resource id. That lets
 * the layout's defaults show through.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;

public class BaseListItemView extends LinearLayout {
  private TextView titleView;
  private ImageView iconView;

  public BaseListItemView(Context context) {
    super(context);
  }

  /**
   * Title comes from the titleText attribute and the icon from image; missing values leave the
   * layout defaults.
   */
  public BaseListItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    // Inflating with this as root attaches the layout's children directly to this LinearLayout.
    LayoutInflater.from(context).inflate(R.layout.sample_layout_list_item, this);

    titleView = (TextView) findViewById(R.id.tv_title);
    iconView = (ImageView) findViewById(R.id.iv_img);

    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
    String title = array.getString(R.styleable.BaseTitleAndOtherView_titleText);
    // -1 marks an absent attribute, which setImageRes then skips.
    int imageRes = array.getResourceId(R.styleable.BaseTitleAndOtherView_image, -1);
    array.recycle();

    setTitle(title);
    setImageRes(imageRes);
  }

  /**
   * 设置图标资源，资源 id 无效时不设置
   */
  public void setImageRes(int res) {
    // Both 0 and negative ids are ignored, so the icon cannot be cleared through this method.
    if (res > 0) {
      iconView.setImageResource(res);
    }
  }

  public void setTitle(String title) {
    // Null or empty text is ignored, so the title cannot be blanked this way.
    if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }
}
