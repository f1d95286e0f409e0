/*
 * Shows a payment popup with a price, a description and two mutually exclusive pay-method check
 * boxes under the host activity's title view. createPopup must run first, since bindGoods, show
 * and dismiss use the views and window it creates. Each checked box stores its choice under the
 * "lastpaytype" preference. The confirm button only calls the callback's onDismiss and leaves the
 * popup open, so the caller decides what happens next.
 */
package com.gm.ultraspeed.pay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

public class PayPopup {
    private Context context;
    private PayPopupCallback callback = null;
    private PopupWindow popupWindow;
    private TextView anchorView;
    private TextView priceText;
    private TextView daysText;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private Button confirmButton;
    private Button dismissButton;

    public PayPopup(Context context, PayPopupCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Does not close the popup; closing is left to the callback or the dismiss button.
     */
    private void onConfirm() {
        notifyCallback();
    }

    private void notifyCallback() {
        callback.onDismiss();
    }

    /**
     * Returns defPayType unchanged, even when an unknown value makes the alipay box checked
     * instead, e.g. null checks alipay and returns null.
     */
    public String bindGoods(GoodsEntity goodsEntity, String defPayType) {
        priceText.setText(goodsEntity.getGoodsPriceString());
        daysText.setText(goodsEntity.getGoodDiscription());
        selectPayType(defPayType);
        show();
        return defPayType;
    }

    public void createPopup() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup viewgroup = (ViewGroup) inflater.inflate(R.layout.activity_store, null);
        View view = inflater.inflate(R.layout.zhifu_pop, null);
        // The context must be an Activity whose current content has tv_title_shop; that view is
        // where show anchors the popup.
        anchorView = (TextView) ((Activity) context).findViewById(R.id.tv_title_shop);
        // The fourth argument makes the window focusable, so with outside touches enabled a tap
        // outside closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        dismissButton = (Button) view.findViewById(R.id.btn_dimisspop_pop);
        priceText = (TextView) view.findViewById(R.id.tv_qian_pop);
        daysText = (TextView) view.findViewById(R.id.tv_tianshu_pop);
        wechatCheck = (CheckBox) view.findViewById(R.id.ck_weixin_pop);
        alipayCheck = (CheckBox) view.findViewById(R.id.ck_zhifubao_pop);
        confirmButton = (Button) view.findViewById(R.id.btn_queren_pop);

        confirmButton.setOnClickListener(clickListener);
        dismissButton.setOnClickListener(clickListener);

        //两个选项互斥，勾选其一时取消另一个
        wechatCheck.setOnCheckedChangeListener(checkedListener);
        alipayCheck.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Checking one box clears the other and stores its value. Unchecking stores nothing, so the
     * preference keeps the last checked choice, and the clearing call re-enters here with
     * isChecked false without looping.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ck_weixin_pop:
                    if (isChecked) {
                        PrefsUtils.putPref(context, "lastpaytype", "iswenxin");
                        alipayCheck.setChecked(false);
                    }
                    break;
                case R.id.ck_zhifubao_pop:
                    if (isChecked) {
                        PrefsUtils.putPref(context, "lastpaytype", "iszhifubao");
                        wechatCheck.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_queren_pop:
                    onConfirm();
                    break;
                case R.id.btn_dimisspop_pop:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * CompoundButton only fires its listener on a state change, so the explicit putPref stores the
     * choice even when the box was already checked. Any value other than the two known ones falls
     * back to alipay.
     */
    public void selectPayType(String defPayType) {
        if ("iswenxin".equals(defPayType)) {
            wechatCheck.setChecked(true);
            PrefsUtils.putPref(context, "lastpaytype", "iswenxin");
        } else if ("iszhifubao".equals(defPayType)) {
            alipayCheck.setChecked(true);
            PrefsUtils.putPref(context, "lastpaytype", "iszhifubao");
        } else {
            alipayCheck.setChecked(true);
            PrefsUtils.putPref(context, "lastpaytype", "iszhifubao");
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        // Drops down below the title view found in createPopup.
        popupWindow.showAsDropDown(anchorView);
    }

    public interface PayPopupCallback {
        void onDismiss();
    }
}
