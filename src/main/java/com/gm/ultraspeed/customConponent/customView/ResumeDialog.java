/*
 * Builds a title-less Dialog around the resumePurchase view from the resume_dialog layout and
 * exposes show and dismiss. The dialog is created once in the constructor, and the cancelable flag
 * decides whether the back key can close it.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ultraspeed.vpn1.R;

/**
 * Resume purchase dialog
 *
 */
public class ResumeDialog
{
    private Dialog dialog;

    private Context context;
    private boolean cancelable = false;

    public ResumeDialog(Context context, boolean cancelable)
    {
        this.context = context;
        this.cancelable = cancelable;
        initDialog();
    }

    private void initDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.resume_dialog, null);
        // Only this LinearLayout from the inflated tree becomes the dialog content; it must be a
        // LinearLayout or the cast fails.
        LinearLayout view = (LinearLayout) v.findViewById(R.id.resumePurchase);

        dialog = new Dialog(context);
        // Window features must be requested before setContentView, so the title is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // The width comes from the updateDialog_width dimension in pixels, while the height
        // matches the parent.
        dialog.setContentView(view,
                new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(
                        R.dimen.updateDialog_width), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void show()
    {
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }


}
