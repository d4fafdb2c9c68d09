/*
 * Binds BankBean items from the inherited items list to rows of a bank card list, showing the
 * holder name, card number and bank name. getView inflates a row only when no recycled view is
 * passed, and otherwise takes the ViewHolder cached in that view's tag. Tapping the select or
 * delete icon hands the row's bean to the OnBankCardClickListener set through setListener. A
 * default_pay of 1 marks a card as the default one.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.BankBean;
import com.telrovik.android.dg.R;

public class BankCardAdapter extends DataAdapter {
    /**
     * Read at click time, not bind time, so a listener set after rows are drawn still receives
     * their taps; while it is null, taps on both icons do nothing.
     */
    private OnBankCardClickListener listener;

    /**
     * Unlike OrderAdapter, this also accepts null, which turns off the callbacks.
     */
    public void setListener(OnBankCardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two icons of a row; each receives the bean of the row that was tapped.
     */
    public interface OnBankCardClickListener {
        void onSelect(BankBean bean);
        void onDelete(BankBean bean);
    }

    public BankCardAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.layout_bank_item, null);
            view.setTag(vh);

            vh.nameText = (TextView) view.findViewById(R.id.tv_name);
            vh.cardText = (TextView) view.findViewById(R.id.tv_bank_card);
            vh.bankText = (TextView) view.findViewById(R.id.tv_bank_name);
            vh.defaultText = (TextView) view.findViewById(R.id.tv_bank_def);
            vh.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            vh.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Declared final so the click listeners below capture this position's bean.
        final BankBean bean = (BankBean) items.get(i);

        // Both listeners are replaced on every bind, so a recycled row reports its current bean
        // and not the one first shown in it.
        vh.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onSelect(bean);
                }
            }
        });

        vh.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDelete(bean);
                }
            }
        });

        vh.nameText.setText(bean.user_name);
        vh.cardText.setText(bean.card_num);
        vh.bankText.setText(bean.bank_name);

        // Only 1 counts as default, showing the default label and the green icon; 0 or any other
        // value hides the label and shows the gray icon. Both branches set both views, so a
        // recycled row keeps no earlier state.
        if (bean.default_pay == 1) {
            vh.defaultText.setVisibility(View.VISIBLE);
            vh.selectedIcon.setImageResource(R.drawable.icon_select_green);
        } else {
            vh.defaultText.setVisibility(View.GONE);
            vh.selectedIcon.setImageResource(R.drawable.icon_select_gray);
        }

        return view;
    }

    /**
     * Caches the child views so findViewById runs once per inflated row rather than on every bind.
     */
    private class ViewHolder {
        TextView nameText;
        TextView cardText;
        TextView bankText;

        ImageView deleteIcon;
        TextView defaultText;
        ImageView selectedIcon;
    }
}
