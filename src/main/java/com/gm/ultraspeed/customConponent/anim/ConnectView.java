/*
 * Drives the main connect screen from VPN state and network changes. initViews must run first: it
 * looks up the views in the drawer layout and creates the stopwatch, logo and circle helpers. It
 * also registers a network receiver with this object as its listener and, if the VPN is already
 * running, restores the connected look. Network changes arrive through execute, which refreshes
 * the network badge and sets the button hint. Each of the on-state methods sets the button text
 * and colour, the timer, the circle, the logo and the ripple for one connection state.
 * updateConnectHint reads the button's current text and colour back as state.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.ultraspeed.alarm.StopwatchView;
import com.gm.ultraspeed.customConponent.customView.GeekRotateSweepCircle;
import com.gm.ultraspeed.net.Task;
import com.gm.ultraspeed.receiver.NetWorkStateReceiver;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.util.NetworkUtil;
import com.gm.ultraspeed.util.PrefsUtils;
import com.gm.ultraspeed.util.TimeUtils;
import com.ultraspeed.vpn1.R;

public class ConnectView implements Task {
    private GeekRotateSweepCircle sweepCircle;
    private Button connectButton;
    private ImageView layer1Image;
    private ImageView layer2Image;
    private TextView networkTypeText;
    private TextView lastTimeHintText;
    private TextView lastTimeText;
    private NetWorkStateReceiver networkReceiver;
    private TextView networkLogoText;
    private ImageView networkLogoImage;
    private StopwatchView connectTimer;
    private LogoAnim logoAnim;
    private CircleController circleController;
    private RippleAnim rippleAnim;
    private Activity activity;
    private DrawerLayout drawerLayout;

    public ConnectView(Activity act, DrawerLayout drawer) {
        this.activity = act;
        this.drawerLayout = drawer;
    }

    /**
     * Matches netType against the localized network-type strings, then against the current Wi-Fi
     * name. Cellular types show their type label. No network shows a no-network image with an
     * empty label. Wi-Fi shows a Wi-Fi image and puts the Wi-Fi name in the status text. If
     * nothing matches, all three views keep their previous content.
     */
    private void updateNetworkView(String netType, TextView logoTextView, ImageView logoImageView, TextView statusTextView) {
        if (netType.equals(activity.getString(R.string.main_NETWORN_4G))) {
            logoImageView.setBackgroundResource(R.color.transparent);
            logoTextView.setText(activity.getString(R.string.main_NETWORN_4G));
            statusTextView.setText(activity.getString(R.string.main_networkStatu));
        } else if (netType.equals(activity.getString(R.string.main_NETWORN_3G))) {
            logoImageView.setBackgroundResource(R.color.transparent);
            logoTextView.setText(activity.getString(R.string.main_NETWORN_3G));
            statusTextView.setText(activity.getString(R.string.main_networkStatu));
        } else if (netType.equals(activity.getString(R.string.main_NETWORN_2G))) {
            logoImageView.setBackgroundResource(R.color.transparent);
            logoTextView.setText(activity.getString(R.string.main_NETWORN_2G));
            statusTextView.setText(activity.getString(R.string.main_networkStatu));
        } else if (netType.equals(activity.getString(R.string.main_NETWORN_NONE))) {
            logoImageView.setBackgroundResource(R.drawable.bg_wuwangluo);
            logoTextView.setText("");
            statusTextView.setText(activity.getString(R.string.main_networkStatu));
        } else if (netType.equals(activity.getString(R.string.main_NETWORN_MOBILE))) {
            logoImageView.setBackgroundResource(R.color.transparent);
            logoTextView.setText(activity.getString(R.string.main_NETWORN_MOBILE));
            statusTextView.setText(activity.getString(R.string.main_networkStatu));
        } else if (netType.equals(NetworkUtil.getWifiName(activity))) {
            logoImageView.setBackgroundResource(R.drawable.bg_wifi);
            logoTextView.setText("");
            statusTextView.setText(netType);
        }
    }

    /**
     * Restores the connected look when the VPN service was already running before these views were
     * built. The elapsed milliseconds since the service start are divided by 1000, so a start
     * 90,500 ms ago gives 90 seconds. animateToConnected runs first so the logo fades to its
     * connected image; markConnected inside onConnected then finds the state already connected.
     */
    private void refreshConnectTime() {
        if (LocalVpnService.IsRunning) {
            long elapsed = System.currentTimeMillis() - LocalVpnService.startTimeMilles;
            lastTimeText.setText(TimeUtils.formatDuration(elapsed / 1000L));
            logoAnim.animateToConnected();
            onConnected();
        }
    }

    /**
     * Searches only the drawer layout's hierarchy; a view outside it yields null.
     */
    public View findView(int viewId) {
        return drawerLayout.findViewById(viewId);
    }

    @Override
    public void execute() {
        // Listener callback for network changes, registered in initViews. The badge is refreshed
        // on every change, then the button hint either switches to the no-network message or is
        // restored by updateConnectHint.
        updateNetworkView(networkReceiver.getNetworkType(), networkLogoText, networkLogoImage, networkTypeText);
        if (networkReceiver.getNetworkType().equals(getResources().getString(R.string.main_NETWORN_NONE))) {
            showNoNetwork();
        } else {
            updateConnectHint();
        }
    }

    public void initViews() {
        sweepCircle = (GeekRotateSweepCircle) findView(R.id.rscircle);
        connectButton = (Button) findView(R.id.connect_hint_btn);
        networkLogoText = (TextView) findView(R.id.newtWork_logo_TV);
        networkLogoImage = (ImageView) findView(R.id.newtWork_logo_IV);
        lastTimeHintText = (TextView) findView(R.id.connect_last_time_hint);
        lastTimeText = (TextView) findView(R.id.connect_last_time);
        networkTypeText = (TextView) findView(R.id.netWorkTypeTextView);
        layer1Image = (ImageView) findView(R.id.logo_layer1);
        layer2Image = (ImageView) findView(R.id.logo_layer2);

        // Sets the initial label before the receiver has reported anything; later changes go
        // through execute.
        networkTypeText.setText(NetworkUtil.getNetworkName(activity));
        connectTimer = new StopwatchView(lastTimeText);
        networkReceiver = new NetWorkStateReceiver();
        networkReceiver.setListener(this);
        // The receiver stays registered, with this object as its listener, until
        // unregisterReceiver is called.
        networkReceiver.register(activity);

        logoAnim = new LogoAnim(layer1Image, layer2Image);
        circleController = new CircleController(sweepCircle, activity);

        // Must come last because it uses logoAnim, circleController and connectTimer, which are
        // created above.
        refreshConnectTime();
    }

    /**
     * The red colour together with this text is what updateConnectHint later recognises and
     * undoes.
     */
    public void showNoNetwork() {
        connectButton.setTextColor(getResources().getColor(R.color.main_red));
        connectButton.setText(getResources().getString(R.string.hint_noNetWork));
    }

    /**
     * Undoes showNoNetwork once a network is back. Red text returns to the default colour unless
     * the button shows the retry hint, which keeps the red set by onConnectFailed. The text is
     * replaced only while it still reads no-network, choosing click-to-connect or connecting from
     * LocalVpnService.IsRunning. Any other hint stays as the last state method left it.
     */
    public void updateConnectHint() {
        if (connectButton.getCurrentTextColor() == getResources().getColor(R.color.main_red)
                && !connectButton.getText().equals(getResources().getString(R.string.hint_retryConnect))) {
            connectButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        }

        if (connectButton.getText().equals(getResources().getString(R.string.hint_noNetWork))) {
            if (!LocalVpnService.IsRunning) {
                connectButton.setText(getResources().getString(R.string.hint_clickToConnect));
            } else {
                connectButton.setText(getResources().getString(R.string.hint_connecting));
            }
        }
    }

    /**
     * The stopwatch starts from the service's start time, so it shows the total connection time
     * rather than the time since this call. The circle stays visible but stops spinning. The logo
     * state is only marked here, without a fade.
     */
    public void onConnected() {
        connectButton.setText(getResources().getString(R.string.hint_connecting));
        connectButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        connectTimer.start(LocalVpnService.startTimeMilles);
        lastTimeText.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        lastTimeHintText.setText(getResources().getString(R.string.cur_connect_last_time));
        if (rippleAnim != null) {
            rippleAnim.stop();
        }
        circleController.showAndStop();
        logoAnim.markConnected();
    }

    /**
     * Freezes the timer and relabels its value as the previous session's duration. The red text
     * marks the failure and is kept by updateConnectHint while the retry hint shows.
     */
    public void onConnectFailed() {
        connectButton.setText(getResources().getString(R.string.hint_retryConnect));
        connectButton.setTextColor(getResources().getColor(R.color.main_red));
        connectTimer.stop();
        lastTimeText.setTextColor(getResources().getColor(R.color.main_red));
        lastTimeHintText.setText(getResources().getString(R.string.pre_connect_last_time));
        // Stores the duration exactly as displayed, after the timer has stopped.
        PrefsUtils.putPref(activity, "pre_connect_last_time", lastTimeText.getText().toString());
        circleController.hideStopped();
        logoAnim.animateToAccident();
    }

    /**
     * Handles the timer and the saved duration the same way as onConnectFailed, but uses default
     * colours and the click-to-connect hint. It also fades the logo back to its stopped image and
     * hides the circle.
     */
    public void onDisconnected() {
        connectButton.setText(getResources().getString(R.string.hint_clickToConnect));
        connectButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        connectTimer.stop();
        lastTimeText.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        lastTimeHintText.setText(getResources().getString(R.string.pre_connect_last_time));
        PrefsUtils.putPref(activity, "pre_connect_last_time", lastTimeText.getText().toString());
        logoAnim.animateToStopped();
        circleController.hideCircle();
        if (rippleAnim != null) {
            rippleAnim.stop();
        }
    }

    /**
     * Shows the starting hint, fades the logo to connected and spins the now visible circle.
     */
    public void onConnecting() {
        connectButton.setText(getResources().getString(R.string.hint_strting));
        connectButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        logoAnim.animateToConnected();
        circleController.showAndSpin();
        // The RippleAnim is built once and reused. Its constructor adds frame ImageViews to
        // rootFL, so building it on every call would add more frames each time.
        if (rippleAnim == null) {
            rippleAnim = new RippleAnim(activity, R.drawable.connect_tween_anim_bg, R.id.small_bg);
        }
        rippleAnim.start();
    }

    /**
     * Keeps the circle's current visibility and only restarts its spin.
     */
    public void onStopping() {
        connectButton.setText(getResources().getString(R.string.hint_stopping));
        connectButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        circleController.spin();
    }

    /**
     * Does nothing until onConnecting has created the ripple; the same holds for pauseRippleAnim.
     */
    public void startRippleAnim() {
        if (rippleAnim != null) {
            rippleAnim.resume();
        }
    }

    public void pauseRippleAnim() {
        if (rippleAnim != null) {
            rippleAnim.pause();
        }
    }

    /**
     * Pairs with the register call in initViews.
     */
    public void unregisterReceiver() {
        networkReceiver.unregister(activity);
    }

    public Resources getResources() {
        return activity.getResources();
    }
}
