/*
 * Wraps a cancelable AlertDialog that shows the expired-account message with one positive button
 * whose clicks go to the caller's listener.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ultraspeed.vpn1.R;

public class ExpiredDialog
{
    private AlertDialog dialog;

    public ExpiredDialog(Context context,
            DialogInterface.OnClickListener listener)
    {
        // The dialog is built once here, so every show call reuses the same instance and listener.
        dialog =
                new AlertDialog.Builder(context).setMessage(R.string.user_expired)
                        .setPositiveButton(R.string.main_logoutAlertOk, listener).setCancelable(true)
                        .create();
    }

    public void show()
    {
        dialog.show();
    }

}
