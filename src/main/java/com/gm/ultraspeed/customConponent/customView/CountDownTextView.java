/*
 * A TextView that shows the time left before the user's expiry and disconnects the VPN when that
 * time runs out. Every text change runs refreshState, which treats text containing a colon as a
 * running count, starts or stops a StatusPoller to match, and colours the text by days left. The
 * poller calls onContinue or onFinished, which post messages to a Handler. The handler then sets
 * the text, and onTextChanged feeds that back into refreshState.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.alarm.StatusPoller;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.util.TimeUtils;
import com.ultraspeed.vpn1.R;

public class CountDownTextView extends TextView implements StatusPoller.Listener
{

    private boolean isCounting = false;

    private Context context;

    public CountDownTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The Handler is bound to the looper of the thread that builds the view; message 281 redraws
     * the remaining time and 288 handles expiry.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message inputMessage)
        {

            if (inputMessage.what == 281)
            {
                setText(TimeUtils.formatDuration(TimeUtils
                        .getRemainingSeconds(User.getInstance().getExpire_in())));
            }
            else if (inputMessage.what == 288)
            {
                // The cast requires the view's context to be MainActivity; any other context
                // throws ClassCastException while the VPN is running.
                if (LocalVpnService.IsRunning)
                {
                    ((MainActivity) getContext()).disconnectVpn();
                }
                // Setting the same text again would restart the finished poller.
                if (!"00:00:00".equals(String.valueOf(getText())))
                {
                    setText("00:00:00");
                }
            }


        }
    };

    /**
     * Field initialisers run after the TextView constructor, so onTextChanged calls made during
     * super construction see this as null, which refreshState guards against.
     */
    private StatusPoller countDownHelper = new StatusPoller(this);

    private void updateCountingState()
    {
        // Any text with a colon counts, for example "12:05:30", and so does "00:00:00".
        isCounting = String.valueOf(getText()).contains(":");
    }

    private void syncHelper()
    {
        // The running flag is checked so that repeated text changes never start or stop the poller
        // twice.
        if (isCounting)
        {
            if (!countDownHelper.running)
            {
                countDownHelper.start();
            }
        }
        else if (countDownHelper.running)
        {
            countDownHelper.stop();
        }
    }

    private void updateTextColor()
    {
        if(User.getInstance().getExpire_in().equals("-1")){
            setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        }else{
            // Seconds are turned into days and rounded up: 259200 s gives exactly 3 and turns red,
            // while 259201 s gives 3.00001, rounds to 4 and keeps the default colour.
            int days = (int) Math.ceil(TimeUtils.getRemainingSeconds(User.getInstance()
                    .getExpire_in()) / 3600.0 / 24);
            if (days > 3)
            {
                setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
            }
            else
            {
                setTextColor(getResources().getColor(R.color.main_red));
            }
        }

    }

    public void refreshState()
    {
        // An expiry value is needed because getExpire_in() is dereferenced by the time helpers and
        // by equals in updateTextColor.
        if (countDownHelper != null && User.getInstance().getExpire_in() != null)
        {
            updateCountingState();
            syncHelper();
            updateTextColor();
        }
    }

    @Override
    public void onFinished()
    {
        // Poller callbacks only post to the handler; the handler changes the view.
        handler.sendEmptyMessage(288);
    }

    @Override
    public void onContinue()
    {
        handler.sendEmptyMessage(281);
    }

    @Override
    public boolean isFinished()
    {
        // The count is finished once the formatted remaining time reads exactly "00:00:00".
        return TimeUtils.formatDuration(TimeUtils
                .getRemainingSeconds(User.getInstance().getExpire_in())).equals("00:00:00");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refreshState();
    }


}
