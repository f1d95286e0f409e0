/*
 * Shows a dialog-style screen whose message comes from AlrmReceiver.getAlertText for the hour
 * count stored under the "action_0h" preference, with one button that only closes it and one that
 * opens StoreActivity and then closes it.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gm.ultraspeed.receiver.AlrmReceiver;
import com.gm.ultraspeed.util.PrefsUtils;
import com.ultraspeed.vpn1.R;

public class TrialDialogActivity extends Activity {

    private TextView contentText;
    private TextView cancelText;
    private TextView jumpText;

    private static void openStore(android.content.Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_dialog);

        contentText = (TextView)findViewById(R.id.content_TV);
        cancelText = (TextView)findViewById(R.id.cancel_TV);
        jumpText = (TextView)findViewById(R.id.jump_TV);

        // With nothing stored, the default "0" gives zero hours; a stored value that is not an
        // integer makes parseInt throw here.
        final int hours = Integer.parseInt(PrefsUtils.getPrefWithDefault(this, "action_0h", "0"));
        String text = AlrmReceiver.getAlertText(this, hours);
        contentText.setText(text);

        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        jumpText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store is started from this activity's context before finish runs, so going
                // back from the store does not return to this dialog.
                openStore(TrialDialogActivity.this);
                finish();
            }
        });
    }
}
