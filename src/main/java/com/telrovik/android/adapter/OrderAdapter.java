/*
 * Binds OrderBean items to order rows whose extra fields, buttons and contact cards depend on
 * dispatch_group_status. getView reuses rows through the ViewHolder in the tag, fills the fixed
 * fields, hides every optional row and button, then shows only what the current status needs. The
 * left, right and delete buttons all report through one OnOrderItemClickListener with the clicked
 * view and the row's bean. Phone numbers in contact cards go through callPhone, which asks for
 * confirmation and for the CALL_PHONE permission before dialing.
 */
package com.telrovik.android.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.ContactBean;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.utils.DateUtils;
import com.telrovik.android.view.ConfirmDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.x;

/**
 * 订单列表
 */

public class OrderAdapter extends DataAdapter {
    /**
     * Kept until replaced by a non-null listener; clicks are dropped while it is still null.
     */
    private OnOrderItemClickListener listener;

    /**
     * One callback for all three buttons: the receiver tells them apart by the view passed in, for
     * example its id. The bean's status tells which action a button stood for, because the same
     * button carries different actions in different states.
     */
    public interface OnOrderItemClickListener {
        void onClick(View view, OrderBean orderBean);
    }

    public OrderAdapter(Context context) {
        super(context);
    }

    /**
     * Steps run in a fixed order: look up or reuse the holder, bind listeners and fixed fields,
     * reset optional views, then apply the status branch. Moving the reset after the branch would
     * hide what the branch just showed.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.layout_order_item, null);
            view.setTag(vh);

            vh.buttonsLayout = (LinearLayout) view.findViewById(R.id.ll_btns);
            vh.contactLayout = (LinearLayout) view.findViewById(R.id.ll_contact);
            vh.reviewStatusLayout = (LinearLayout) view.findViewById(R.id.ll_review_status);

            vh.leftButton = (TextView) view.findViewById(R.id.btn_order_left);
            vh.rightButton = (TextView) view.findViewById(R.id.btn_order_right);
            vh.deleteButton = (TextView) view.findViewById(R.id.btn_delete);

            vh.orderTitle = (TextView) view.findViewById(R.id.tv_order_title);
            vh.orderDate = (TextView) view.findViewById(R.id.tv_order_create_date);

            // title1 to title9 and text1 to text9 form label and value pairs. Only pairs 6 to 9
            // are shown or hidden by status; this method never changes the visibility of pairs 1
            // to 5.
            vh.title1 = (TextView) view.findViewById(R.id.tv_title1);
            vh.title2 = (TextView) view.findViewById(R.id.tv_title2);
            vh.title3 = (TextView) view.findViewById(R.id.tv_title3);
            vh.title4 = (TextView) view.findViewById(R.id.tv_title4);
            vh.title5 = (TextView) view.findViewById(R.id.tv_title5);
            vh.title6 = (TextView) view.findViewById(R.id.tv_title6);
            vh.title7 = (TextView) view.findViewById(R.id.tv_title7);
            vh.title8 = (TextView) view.findViewById(R.id.tv_title8);
            vh.title9 = (TextView) view.findViewById(R.id.tv_title9);

            vh.text1 = (TextView) view.findViewById(R.id.tv_text1);
            vh.text2 = (TextView) view.findViewById(R.id.tv_text2);
            vh.text3 = (TextView) view.findViewById(R.id.tv_text3);
            vh.text4 = (TextView) view.findViewById(R.id.tv_text4);
            vh.text5 = (TextView) view.findViewById(R.id.tv_text5);
            vh.text6 = (TextView) view.findViewById(R.id.tv_text6);
            vh.text7 = (TextView) view.findViewById(R.id.tv_text7);
            vh.text8 = (TextView) view.findViewById(R.id.tv_text8);
            vh.text9 = (TextView) view.findViewById(R.id.tv_text9);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Declared final so the click listeners below capture this position's bean. They are
        // reassigned on every bind, so a recycled row never reports the bean first shown in it.
        final OrderBean bean = (OrderBean) items.get(i);

        vh.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onClick(view, bean);
                }
            }
        });

        vh.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onClick(view, bean);
                }
            }
        });

        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onClick(view, bean);
                }
            }
        });

        vh.orderTitle.setText(bean.title);
        // A create_time of 0 or less shows nothing; otherwise its decimal string goes through
        // DateUtils.formatTime, as with the other times below.
        vh.orderDate.setText(bean.create_time > 0 ? DateUtils.formatTime(bean.create_time + "") : "");

        // Concatenating with "" builds a string, so a numeric value is shown as text and not taken
        // by setText(int) as a resource id.
        vh.text1.setText("" + bean.id);
        vh.text2.setText("" + bean.num);
        // Shows car_form and num_str in one field, separated by a comma and a space.
        vh.text3.setText(bean.car_form + ", " + bean.num_str);

        // An empty date clears the text, so a recycled row does not keep the previous order's
        // dates.
        if (!StringUtils.isEmpty(bean.go_date_str)) {
            vh.text4.setText(bean.go_date_str);
        } else {
            vh.text4.setText("");
        }

        if (!StringUtils.isEmpty(bean.end_date_str)) {
            vh.text5.setText(bean.end_date_str);
        } else {
            vh.text5.setText("");
        }

        // Reset all optional rows, both containers and the delete button before the status switch;
        // without this a recycled row would keep views from another status.
        vh.title6.setVisibility(View.GONE);
        vh.text6.setVisibility(View.GONE);
        vh.title7.setVisibility(View.GONE);
        vh.text7.setVisibility(View.GONE);
        vh.title8.setVisibility(View.GONE);
        vh.text8.setVisibility(View.GONE);
        vh.title9.setVisibility(View.GONE);
        vh.text9.setVisibility(View.GONE);
        vh.buttonsLayout.setVisibility(View.GONE);
        vh.contactLayout.setVisibility(View.GONE);
        vh.deleteButton.setVisibility(View.GONE);

        // The status picks the layout. "achieve" is a completed order, "sendorders" waits for
        // acceptance, "proceed" is in progress with contact cards, and "accounts" and "balance"
        // are settled. Any other value leaves only the fixed fields, since everything optional was
        // hidden above.
        if (bean.dispatch_group_status.equals("achieve")) {
            // Completed orders show the order status (已完成, completed) in pair 7 and the completion
            // time in pair 9.
            vh.text7.setVisibility(View.VISIBLE);
            vh.text9.setVisibility(View.VISIBLE);
            vh.title7.setVisibility(View.VISIBLE);
            vh.title9.setVisibility(View.VISIBLE);

            vh.title7.setText("订单状态");
            vh.title9.setText("完成时间");
            vh.text7.setText("已完成");

            // Only the right button is shown. Its text follows settlement: a settlement_apply_time
            // above 0 means an application was made and shows 结算审核中 (settlement under review);
            // otherwise it shows 申请结算 (apply for settlement).
            vh.buttonsLayout.setVisibility(View.VISIBLE);
            vh.leftButton.setVisibility(View.GONE);
            vh.rightButton.setVisibility(View.VISIBLE);

            if (bean.settlement_apply_time > 0) {
                vh.rightButton.setText("结算审核中");
            } else {
                vh.rightButton.setText("申请结算");
            }

            // An achieve_time of 0 or less leaves the completion time blank.
            if (bean.achieve_time > 0) {
                vh.text9.setText(DateUtils.formatTime(bean.achieve_time + ""));
            } else {
                vh.text9.setText("");
            }
        } else if (bean.dispatch_group_status.equals("sendorders")) {
            // Both buttons are shown: left 拒单 (reject the order), right 接单 (accept it).
            vh.buttonsLayout.setVisibility(View.VISIBLE);
            vh.leftButton.setVisibility(View.VISIBLE);
            vh.rightButton.setVisibility(View.VISIBLE);

            vh.leftButton.setText("拒单");
            vh.rightButton.setText("接单");
        } else if (bean.dispatch_group_status.equals("proceed")) {
            // Only the right button is shown, as 订单完成 (mark the order complete).
            vh.buttonsLayout.setVisibility(View.VISIBLE);
            vh.leftButton.setVisibility(View.GONE);
            vh.rightButton.setVisibility(View.VISIBLE);

            vh.rightButton.setText("订单完成");

            // Contact cards are built in code, so the container is emptied first; without this a
            // recycled row would add cards on top of those from earlier binds.
            vh.contactLayout.removeAllViews();
            vh.contactLayout.setVisibility(View.VISIBLE);

            // With a null or empty travelers list the container stays visible but empty.
            // groupLists is consulted only when travelers is non-empty.
            if (bean.travelers != null && bean.travelers.size() > 0) {
                final List<ContactBean> datas = bean.travelers;
                // Every top-level card reuses the container's own LayoutParams object. Rows inside
                // a group card get fresh params: full width, height wrapping the content.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.contactLayout.getLayoutParams();
                LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // When groupLists has entries, one card is inflated per key and filled with one
                // row for each ContactBean in that key's list. Otherwise one card per traveler is
                // built from travelers directly. For example, two keys holding 3 and 1 contacts
                // give two cards with four rows.
                if (bean.groupLists != null && bean.groupLists.size() > 0) {

                    for (String key : bean.groupLists.keySet()) {
                        View item = View.inflate(context, R.layout.layout_contact_item_new, null);
                        item.setLayoutParams(layoutParams);
                        vh.contactLayout.addView(item);

                        LinearLayout itemLayout = (LinearLayout) item.findViewById(R.id.ll_contact_group);

                        List<ContactBean> datas2 = bean.groupLists.get(key);
                        for (final ContactBean data2 : datas2) {
                            View item2 = View.inflate(context, R.layout.layout_contact_group_item, null);
                            item2.setLayoutParams(groupLayoutParams);

                            TextView contactNameText = (TextView) item2.findViewById(R.id.tv_contact_title2);
                            contactNameText.setText("联系人： " + data2.name);

                            TextView callPhoneText = (TextView) item2.findViewById(R.id.tv_contact_title1);
                            callPhoneText.setText("电话： " + data2.phone);
                            // Each phone row captures its own contact, so a tap dials that
                            // contact's number through callPhone.
                            callPhoneText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callPhone(data2.phone);
                                }
                            });

                            TextView lodgingNoteText = (TextView) item2.findViewById(R.id.tv_contact_title4);
                            lodgingNoteText.setText("住宿备注： " + (StringUtils.isEmpty("") ? "" : ""));

                            TextView lodgingText = ((TextView) item2.findViewById(R.id.tv_contact_title3));
                            lodgingText.setText("是否住宿： " + (StringUtils.isEmpty("") ? "" : ""));

                            itemLayout.addView(item2);
                        }
                    }
                } else {
                    // Each traveler card shows name, lodging flag, lodging note and phone. An
                    // empty lodging value shows only its label.
                    for (final ContactBean data : datas) {
                        View item = View.inflate(context, R.layout.layout_contact_item, null);
                        item.setLayoutParams(layoutParams);
                        vh.contactLayout.addView(item);

                        TextView contactNameText = (TextView) item.findViewById(R.id.tv_contact_title2);
                        contactNameText.setText("联系人： " + data.name);

                        TextView lodgingText = ((TextView) item.findViewById(R.id.tv_contact_title3));
                        lodgingText.setText("是否住宿： " + (StringUtils.isEmpty(data.isaccommodation) ? "" : data.isaccommodation));

                        TextView lodgingNoteText = (TextView) item.findViewById(R.id.tv_contact_title4);
                        lodgingNoteText.setText("住宿备注： " + (StringUtils.isEmpty(data.accommodation) ? "" : data.accommodation));

                        TextView callPhoneText = (TextView) item.findViewById(R.id.tv_contact_title1);
                        callPhoneText.setText("电话： " + data.phone);
                        callPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callPhone(data.phone);
                            }
                        });
                    }
                }
            }
        } else if (bean.dispatch_group_status.equals("accounts")) {
            // Both settled statuses fill pairs 6 to 9: settlement amount, 已结算 (settled),
            // settlement mode and settlement time.
            vh.text7.setVisibility(View.VISIBLE);
            vh.title7.setVisibility(View.VISIBLE);
            vh.text8.setVisibility(View.VISIBLE);
            vh.title8.setVisibility(View.VISIBLE);
            vh.text6.setVisibility(View.VISIBLE);
            vh.title6.setVisibility(View.VISIBLE);
            vh.text9.setVisibility(View.VISIBLE);
            vh.title9.setVisibility(View.VISIBLE);

            vh.title7.setText("结算状态");
            vh.title9.setText("结算时间");

            vh.text6.setText("" + bean.settlement_money);
            vh.text7.setText("已结算");
            vh.text8.setText(bean.settlement_mode);
            vh.text9.setText(DateUtils.formatTime(bean.settlement_time + ""));

            // "accounts" shows the button bar: left 删除 (delete), right 查看流水 (view transactions).
            vh.buttonsLayout.setVisibility(View.VISIBLE);
            vh.leftButton.setVisibility(View.VISIBLE);
            vh.rightButton.setVisibility(View.VISIBLE);

            vh.leftButton.setText("删除");
            vh.rightButton.setText("查看流水");
        } else if (bean.dispatch_group_status.equals("balance")) {
            vh.text7.setVisibility(View.VISIBLE);
            vh.title7.setVisibility(View.VISIBLE);
            vh.text8.setVisibility(View.VISIBLE);
            vh.title8.setVisibility(View.VISIBLE);
            vh.text6.setVisibility(View.VISIBLE);
            vh.title6.setVisibility(View.VISIBLE);
            vh.text9.setVisibility(View.VISIBLE);
            vh.title9.setVisibility(View.VISIBLE);

            vh.title7.setText("结算状态");
            vh.title9.setText("结算时间");

            vh.text6.setText("" + bean.settlement_money);
            vh.text7.setText("已结算");
            vh.text8.setText(bean.settlement_mode);
            vh.text9.setText(DateUtils.formatTime(bean.settlement_time + ""));

            // "balance" shows the standalone delete button and keeps the bar hidden; that button
            // reports to the same listener as the others.
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.buttonsLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Does nothing for a null or empty phone. Otherwise it builds a confirmation dialog titled
     * with the number. Cancel only dismisses it; confirm dismisses it and asks Acp for CALL_PHONE.
     * A denial does nothing.
     */
    public void callPhone(final String phone) {
        if (!StringUtils.isEmpty(phone)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(context).setTitle(phone).setMessage("你确定要拨打电话吗？")
                    .setLeftButton("取消", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setRightButton("确定", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                            Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                                @Override
                                public void onGranted() {
                                    // Hyphens are removed before the tel: URI is built, so
                                    // "010-1234-5678" dials "tel:01012345678". The permission is
                                    // checked again before startActivity because ACTION_CALL needs
                                    // CALL_PHONE.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.replace("-", "")));
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> list) {
                                }
                            });
                        }
                    }).build();

            // The built dialog is shown from a Runnable posted to the xUtils task controller
            // rather than directly within this method.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * A null argument is ignored, so the current listener stays in place and cannot be cleared
     * through this method.
     */
    public void setListener(OnOrderItemClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Holds the views looked up once per inflated row, which getView reads directly on every later
     * bind.
     */
    private class ViewHolder {
        public TextView orderTitle;
        public TextView orderDate;
        public TextView leftButton;
        public TextView rightButton;
        public TextView deleteButton;
        public LinearLayout buttonsLayout;
        public LinearLayout contactLayout;
        public LinearLayout reviewStatusLayout;

        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView title4;
        public TextView title5;
        public TextView title6;
        public TextView title7;
        public TextView title8;
        public TextView title9;

        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public TextView text5;
        public TextView text6;
        public TextView text7;
        public TextView text8;
        public TextView text9;
    }
}
