/*
 * Drives the main screen of a VPN client: it loads the account for this device, checks remaining
 * time, fetches a server, starts LocalVpnService with a proxy URL and tells the server when the
 * tunnel comes up or goes down. Every ServerApi and StatisticsReporter call is given the shared
 * handler, and each reply's message code routes it to a matching on...Success or on...Failed
 * method. A connect runs onConnectClicked, startConnect, onGetServerSuccess, startVpn, then
 * LocalVpnService's status callback into handleConnectState and onConnectSuccess or
 * onConnectFailed. State is shared through the User singleton, PrefsUtils keys and the static
 * IsRunning, ActiveCloseProtect and ProxyUrl fields of LocalVpnService.
 */
package com.gm.ultraspeed.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.ultraspeed.alarm.TrialAlarmScheduler;
import com.gm.ultraspeed.api.ErrorMessages;
import com.gm.ultraspeed.api.ServerApi;
import com.gm.ultraspeed.customConponent.anim.ConnectView;
import com.gm.ultraspeed.customConponent.customView.ConnectButton;
import com.gm.ultraspeed.customConponent.customView.CountDownTextView;
import com.gm.ultraspeed.customConponent.customView.ExpiredDialog;
import com.gm.ultraspeed.customConponent.customView.NotificationHelper;
import com.gm.ultraspeed.customConponent.customView.UpdateDialog;
import com.gm.ultraspeed.entity.DeviceEntity;
import com.gm.ultraspeed.entity.ServerEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.entity.UserInfoEntity;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.store.StoreClickListener;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.gm.ultraspeed.util.NetworkUtil;
import com.gm.ultraspeed.util.PrefsUtils;
import com.gm.ultraspeed.util.StatisticsReporter;
import com.gm.ultraspeed.util.TimeUtils;
import com.gm.ultraspeed.util.statisticalData.LunchReportJsonBean;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.ultraspeed.vpn1.R;

import java.util.Calendar;

/**
 * 主界面
 *
 */
// @formatter:off
public class MainActivity extends Activity implements View.OnClickListener, LocalVpnService.onStatusChangedListener {


    private static final String TAG=MainActivity.class.getSimpleName();
    /**
     * Lets onResume skip its first call, because onCreate already requests the account.
     */
    private boolean firstResume=true;
    /**
     * Its only use here is scheduleExpiry, called from refreshStatistics after a device update
     * succeeds.
     */
    private TrialAlarmScheduler adManager;
    //添加时间
    private TextView addTimeText;
    /**
     * One shared instance reused by onLogReceived to split the current time into hours, minutes
     * and seconds.
     */
    private Calendar calendar;
    private ConnectView mainViewController;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TextView userIdText;
    private CountDownTextView remainTimeView;
    private DrawerLayout rootDrawerLayout;
    private ConnectButton connectButton;
    private NotificationHelper connectionNotifier;
    /**
     * Built by onGetServerSuccess and copied into LocalVpnService.ProxyUrl by startVpnService just
     * before the service starts.
     */
    String proxyUrl;
    /**
     * Set when a drawer item is tapped and read when the drawer finishes closing; 0 means no
     * pending choice.
     */
    int selectedMenuItemId;
    /**
     * Filled from the launch report reply and read by showUpdateDialog; it stays null until that
     * reply arrives.
     */
    private LunchReportJsonBean.Update updateInfo;

    /**
     * Returning false leaves the tapped item unhighlighted; the chosen id is only stored here and
     * acted on in drawerListener.onDrawerClosed, so the new screen opens after the drawer has
     * closed.
     */
    private void configureNavigation(NavigationView navigationView){

        navigationView.setItemBackgroundResource(R.color.main_white);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectedMenuItemId = menuItem.getItemId();

                Log.i("tag", "-------------------->" + selectedMenuItemId);

                drawerLayout.closeDrawer(Gravity.START);
                return  false;
            }
        });


    }
    /**
     * Both the toggle and drawerListener are registered, so the toggle keeps the toolbar icon in
     * step and drawerListener handles the pending menu choice.
     */
    private void setupDrawer(DrawerLayout drawerLayout,Toolbar toolbar){
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main, R.string.main);
        mDrawerToggle.syncState();
        drawerLayout.addDrawerListener(mDrawerToggle);

        drawerLayout.addDrawerListener(drawerListener);
    }

    /**
     * Only the store item has an action; any other toolbar item is ignored and false is returned
     * for all of them.
     */
    private void setupToolbar(Toolbar toolbar){
        toolbar.inflateMenu(R.menu.main_toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem menuItem){
                  switch (menuItem.getItemId()){
                      case R.id.main_store:
                          Intent openStoreActivity = new Intent(MainActivity.this,StoreActivity.class);
                          startActivity(openStoreActivity);
                          break;
                      default:
                              break;
                  }

                  return  false;
              }
        });

    }
//查看是否已经购买
    private  void updateAddTimeVisibility(String buyed){
       // A missing purchase flag counts as "0", so the add-time link stays visible.
       if(buyed==null){
           buyed = "0";
       }
        // The link is hidden only when time remains and buyed is exactly 1. Example: buyed "1"
        // with an expiry in the future hides it, while buyed "1" after expiry shows it.
        // Integer.parseInt needs a numeric string here.
        if(isTimeRemaining() && Integer.parseInt(buyed)==1){
            addTimeText.setVisibility(View.INVISIBLE);
        }else {
            addTimeText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs on every status change from LocalVpnService. A new connect resets retryCount so
     * onConnectFailed gets its full retry budget, and the call uses serverEntity, which
     * onGetServerSuccess must have set.
     */
    private void handleConnectState(boolean connected){
        if(connected){
            connectionNotifier.cancelNotification();
            Log.d(TAG, "网络请求 - 开始通知服务器连接完成");
            retryCount = 0;
            ServerApi.connectServer(this, handler, serverEntity.getServer_pass(), serverEntity.getServer_port(),serverEntity.getServer_id());
        }else {
            Log.d(TAG, "网络请求 - 开始通知服务器连接断开");
            // Reached whenever the service reports it is not running.
            ServerApi.fetchServersAfterDelay(this, handler);
        }

    }

    /**
     * Copies the device reply into the User singleton, then persists the same values so findViews
     * and the next requestUserOrDeviceInfo can read them after a restart.
     */
    private void saveDeviceInfo(String jsonStrinfify){

        Gson gson = new Gson();
        DeviceEntity deviceEntity = gson.fromJson(jsonStrinfify,new TypeToken<DeviceEntity>(){}.getType());
        User.getInstance().setDevice_id(deviceEntity.getDevice_id());
        User.getInstance().setExpire_in(deviceEntity.getExpire_in());
        User.getInstance().setBuyed(deviceEntity.getBuyed());
        User.getInstance().setUsername(deviceEntity.getDevice_name());

        PrefsUtils.putPref(this,"expire_in", User.getInstance().getExpire_in());
        PrefsUtils.putPref(this, "device_id", User.getInstance().getDevice_id());
        PrefsUtils.putPref(this, "buyed", User.getInstance().getBuyed());
        // The key carries a trailing space, exactly as findViews and onUpdateUserSuccess spell it,
        // so reads and writes must keep that spelling to match.
        PrefsUtils.putPref(this, "username ", User.getInstance().getUsername());

    }

    private  void updateNetworkState(boolean hasToken){
    }

    /**
     * Must run after setContentView. It also wires the drawer, navigation and toolbar, and fills
     * the header from stored prefs until a fresh account reply arrives.
     */
    private void findViews(){
        drawerLayout = findViewById(R.id.drawer_layout);
        connectButton = findViewById(R.id.connect_button);
        addTimeText = findViewById(R.id.addTime);
        remainTimeView = findViewById(R.id.remainTime);
        navigationView = findViewById(R.id.drawer_nv);
        toolbar = findViewById(R.id.toolbar);
        adManager = new TrialAlarmScheduler(this);

        calendar = Calendar.getInstance();

        // The connect button starts fully transparent here; nothing in this class sets its alpha
        // back.
        connectButton.setAlpha(0f);
        connectButton.setOnClickListener(this);
        addTimeText.setOnClickListener(new StoreClickListener(this,true));

        connectionNotifier = new NotificationHelper(this);

        setupDrawer(drawerLayout, toolbar);
        configureNavigation(navigationView);
        setupToolbar(toolbar);

        // Index 0 is the first header of the navigation view, which holds the user id text.
        View headerlayout =navigationView.getHeaderView(0);

        userIdText = headerlayout.findViewById(R.id.userId_TV);
        userIdText.setText(PrefsUtils.getPref(this,"username "));
        userIdText.setOnClickListener(this);

        // Shows the stored expiry straight away so the screen is not blank while the network
        // request runs.
        remainTimeView.setText(TimeUtils.formatRemainingTime(this,PrefsUtils.getPref(this,"expire_in")));

    }


    private void onUpdateDeviceFailed(Message msg){
        Log.d(TAG, "网络请求错误 - 发送更新设备请求失败");

        // If the activity is finishing, it returns before clearing the flag.
        if(isFinishing()) return;
        deviceInfoRequested = false;
    }

    /**
     * Reads the platform status_bar_height dimension and uses it as a top margin for the root
     * content. If the resource is not found, the margin stays 0. The LayoutParams are
     * RelativeLayout ones, so the parent of rootll must be a RelativeLayout. It also needs
     * rootDrawerLayout to be inflated first.
     */
    private void setupStatusBarPadding() {

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        final LinearLayout masterLayout = (LinearLayout) rootDrawerLayout.findViewById(R.id.rootll);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        p.setMargins(0,result,0,0);

        masterLayout.setLayoutParams(p);

    }


    private  void onUpdateDeviceSuccess(Message msg){

        // deviceInfoRequested is the value registerDevice returned when the request was sent. If it
        // is false, this reply is ignored and the header falls back to its default texts.
        if(deviceInfoRequested){

            // Marking the account loaded is what lets checkUserInfoReady pass on the next connect
            // tap.
            userInfoLoaded = true;
            Log.d(TAG ,"网络请求成功 - 更新设备信息成功");
            saveDeviceInfo(msg.obj+"");
            reportFirebaseToken();
            refreshStatistics();
            userIdText.setText(User.getInstance().getUsername());
            remainTimeView.setText(TimeUtils.formatRemainingTime(this,User.getInstance().getExpire_in()));
            updateAddTimeVisibility(User.getInstance().getBuyed());



        // When the stored action_0h value is "0", the trial dialog opens once regardless of
        // purchase or time left. has_show_dialog keeps it from opening again, and notification 514
        // is cancelled at the same moment.
        if(PrefsUtils.getPrefWithDefault(this,"action_0h", "-1").equals("0")){

             if(PrefsUtils.getPrefWithDefault(this,"has_show_dialog","false").equals("true")){
                         Log.d(TAG,"显示过弹框");
             }else {
                         Intent openTrialDialogActivity = new Intent(this, TrialDialogActivity.class);
                         startActivity(openTrialDialogActivity);
                         NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                         nm.cancel(514);
                         PrefsUtils.putPref(this, "has_show_dialog", "true");
            }
        }else{
             // Otherwise the dialog opens only for a device that has not bought, whose time has
             // run out, and that has not seen the dialog before.
             String buyed = PrefsUtils.getPrefWithDefault(this,"buyed","0");
             if(buyed==null||Integer.parseInt(buyed)==1){
                         Log.d(TAG, "不是试用或未获取到服务器信息，不开启弹框");
             }else{
                     if(isTimeRemaining()){
                         Log.d(TAG ,"还有剩余时间，不开启弹框");
                     }else {
                         if (PrefsUtils.getPrefWithDefault(this,"has_show_dialog", "false").equals("true")) {
                         Log.d(TAG, "显示过弹框");
                          } else {
                         Intent openTrialDialogActivity = new Intent(this, TrialDialogActivity.class);
                         startActivity(openTrialDialogActivity);
                         NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                         nm.cancel(514);
                         PrefsUtils.putPref(this, "has_show_dialog", "true");
                       }
                }
           }

     }

    }else {
            userInfoLoaded = false;
            Log.d(TAG ,"网络请求成功 - 更新设备信息失败");
            userIdText.setText(R.string.side_userIdDefaultValue);
            remainTimeView.setText(R.string.main_remianTimeDefaultValue);
        }
    }

    /**
     * Clearing the flag makes a late success reply for this request take the fallback branch in
     * onUpdateUserSuccess.
     */
    private void onUpdateUserFailed(Message msg){

        Log.d(TAG, "网络请求错误 - 发送更新用户信息请求失败");
        userInfoRequested = false;
    }

    /**
     * With an access token, the stored device_id is used to fetch the user, and replies arrive as
     * codes 292 and 291. Without one, the device is registered, with replies 290 and 289. Each
     * call's boolean result is kept so the success handler can tell whether the request was
     * actually sent.
     */
    private void requestUserOrDeviceInfo(){
        if(AppInfoUtils.hasAccessToken(this)){
            Log.d(TAG, "网络请求 - 开始更新用户信息");
            userInfoRequested = ServerApi.fetchUser(this,handler, PrefsUtils.getPref(this,"device_id"));
        }else {
            Log.d(TAG, "网络请求 - 开始更新设备信息");
            deviceInfoRequested = ServerApi.registerDevice(this, handler);
        }
    }

    /**
     * Unlike the device path, this path also stores uid and the trial flag, and it leaves buyed
     * and the add-time link untouched.
     */
    private void onUpdateUserSuccess(Message msg){

        if(userInfoRequested){
            userInfoLoaded = true;
            Log.d(TAG, "网络请求成功 - 更新用户信息成功");
            Gson gson = new Gson();
            UserInfoEntity userInfoEntity = gson.fromJson(msg.obj+"",new TypeToken<UserInfoEntity>(){}.getType());

            User.getInstance().setDevice_id(userInfoEntity.getDevice_id());
            User.getInstance().setExpire_in(userInfoEntity.getExpire_in());
            User.getInstance().setUid(userInfoEntity.getUid());
            User.getInstance().setUsername(userInfoEntity.getUsername());
            User.setTrial(userInfoEntity.getTrial());

            PrefsUtils.putPref(this,"device_id", User.getInstance().getDevice_id());
            PrefsUtils.putPref(this,"expire_in", User.getInstance().getExpire_in());
            PrefsUtils.putPref(this,"uid", User.getInstance().getUid());
            PrefsUtils.putPref(this,"username ", User.getInstance().getUsername());
            // The key is spelled "trail"; readers of this pref must use the same key.
            PrefsUtils.putPref(this,"trail", User.getTrial());

            userIdText.setText(User.getInstance().getUsername());
            remainTimeView.setText(TimeUtils.formatRemainingTime(this,User.getInstance().getExpire_in()));

        }else {

            Log.d(TAG, "网络请求成功 - 更新用户信息失败");
            userInfoLoaded = false;
            userIdText.setText(R.string.side_userIdDefaultValue);
            remainTimeView.setText(R.string.main_remianTimeDefaultValue);
        }

    }


    /**
     * Copies whatever the header shows, which may be the default placeholder text if no account
     * has loaded.
     */
    private void copyUserId() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("uerId", userIdText.getText()));
        Toast.makeText(this, R.string.mian_toastCopyed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends a connect attempt before any VPN work: it re-enables the button, returns the view to
     * disconnected and shows the server's error or a fallback text.
     */
    private void onGetServerFailed(Message msg){
        connectButton.setEnable();
        Log.d(TAG, "网络请求错误 - 获取服务器请求失败");
        mainViewController.onDisconnected();
        ErrorMessages.showToast(this,msg,R.string.mian_toastGetServerFailed);
    }

    /**
     * Each check that fails re-enables the button itself: checkNetworkAvailable and
     * isTimeRemaining do so directly, and checkUserInfoReady does so as well. Only after all three
     * pass does the view enter the connecting state and request a server list, whose reply comes
     * back as 262 or 261.
     */
    private  void startConnect(){

        if(!checkNetworkAvailable()|| !checkUserInfoReady())return;
        if(!isTimeRemaining()){
            showStoreDialog();
            return;
        }
        mainViewController.onConnecting();
        Log.d(TAG ,"网络请求 - 开始获取服务器信息");

        ServerApi.fetchServers(this, this.handler);

    }

    private ServerEntity serverEntity;

    /**
     * Any exception while parsing or building the URL aborts the connect. Example: a null msg.obj
     * becomes the string "null", Gson turns that into a null entity, and the toString call throws
     * inside the try.
     */
    private  void onGetServerSuccess(Message msg){
        Log.d(TAG ,"网络请求成功 - 获取服务器信息成功");
        try {
            Gson gson = new Gson();
            serverEntity = gson.fromJson(msg.obj+"", new TypeToken<ServerEntity>(){}.getType());

            Log.i("serverParser",serverEntity.toString());

            proxyUrl = "ss://aes-256-cfb:"+serverEntity.getServer_pass()+"@"+serverEntity.getHostname()+":"+serverEntity.getServer_port();
           startVpn();
        }catch (Exception ex){

            Log.e(TAG, "服务器信息解析失败，中断连接.");
            connectButton.setEnable();
            mainViewController.onDisconnected();
            Toast.makeText(this, R.string.mian_toastGetServerFailed, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * With a maximum of 4, a failed connect notice is retried while retryCount is 0 to 3, giving
     * up to five sends in all counting the first from handleConnectState.
     */
    private int retryCount = 0;
    private int maxRetryCount = 4;

    private  void onConnectFailed(Message msg){
        if(retryCount < maxRetryCount){
            Log.d(TAG, "网络请求 - 发送连接成功通知失败，重试中，当前重试次数为: "+(retryCount + 1));
            // The backoff receives the count before it is incremented, so the first retry passes
            // 0.
            ServerApi.pauseBackoff(retryCount);
            retryCount++;
            ServerApi.connectServer(this,handler,serverEntity.getServer_pass(),serverEntity.getServer_port(),serverEntity.getServer_id());
        }else {
            Log.d(TAG, "网络请求错误 - 发送连接成功通知失败");
            ServerApi.pause();
            mainViewController.onDisconnected();
            // Giving up clears the service flags without calling setEnable on the connect button.
            resetVpnState();
            ErrorMessages.showToast(this, msg, R.string.mian_toastConnectFialed);

        }


    }

    private boolean checkNetworkAvailable() {
        boolean result = true;
        if(NetworkUtil.isNetworkUnavailable(this)){
            Toast.makeText(this, R.string.mian_toastCheckNetwork, Toast.LENGTH_SHORT).show();
            connectButton.setEnable();
            result = false;
        }
        return  result;
    }

    private void onConnectSuccess(Message msg){
        Log.d(TAG,"网络请求成功 - 发送连接成功通知成功");
        ServerApi.pause();
        mainViewController.onConnected();
        connectButton.setEnable();
    }

    private boolean userInfoLoaded = false;
    private boolean  deviceInfoRequested = false;
    private boolean userInfoRequested = false;

    /**
     * When no account has loaded yet, it starts a fresh request and makes the user tap connect
     * again after the reply; the tap itself never waits for that reply.
     */
    private boolean checkUserInfoReady() {
        if(!userInfoLoaded){
            requestUserOrDeviceInfo();
            Toast.makeText(this, R.string.mian_toastGetUserinfo, Toast.LENGTH_SHORT).show();
            connectButton.setEnable();
            return false;
        }
        return true;
    }

    private void onDisconnectFailed(Message msg){
        Log.d(TAG,"网络请求错误 - 发送断开连接通知失败");

        // ActiveCloseProtect is still true only when disconnectVpn has not cleared it, so a drop
        // that did not come from the user shows the failed state and a notification instead of the
        // normal disconnected state.
        if(LocalVpnService.ActiveCloseProtect){
            mainViewController.onConnectFailed();
            connectionNotifier.showNotification();
        }else{
            mainViewController.onDisconnected();

        }
        connectButton.setEnable();
    }

    /**
     * expire_in is in seconds and is multiplied by 1000 to compare with the clock in milliseconds;
     * -1 counts as never expiring. Example: 1000 gives 1,000,000 ms, long past, so false; -1 gives
     * true. When it returns false, it also re-enables the connect button.
     */
    private boolean isTimeRemaining(){
        if ((Long.parseLong(User.getInstance().getExpire_in())*1000) <= System.currentTimeMillis() && (Long.parseLong(User.getInstance().getExpire_in())) != -1) {
            connectButton.setEnable();
            return false;
        }
        return  true;
    }

    /**
     * Tapping the dialog's button opens the store.
     */
    private void showStoreDialog(){

        ExpiredDialog expiredDialog = new ExpiredDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent openExpiredDialogActivity = new Intent(MainActivity.this,StoreActivity.class);
                startActivity(openExpiredDialogActivity);
            }
        });
        expiredDialog.show();
    }

  /**
   * Same branching as onDisconnectFailed; the view and notification do not depend on whether the
   * server got the notice.
   */
  private  void onDisconnectSuccess(Message msg){
      Log.d(TAG ,"网络请求成功 - 发送断开连接通知成功");

    if(LocalVpnService.ActiveCloseProtect){
        mainViewController.onConnectFailed();
        connectionNotifier.showNotification();
    }else {
        mainViewController.onDisconnected();
    }
    connectButton.setEnable();
  }



    /**
     * ActiveCloseProtect is set before the service starts, so a later disconnect is treated as
     * unexpected unless disconnectVpn clears it. A null intent from prepare goes straight to
     * startVpnService; otherwise the intent is launched with request code 1985, which
     * onActivityResult checks.
     */
    private void startVpn(){
        LocalVpnService.ActiveCloseProtect = true;

        Intent vpnIntent = LocalVpnService.prepare(this);

        if(vpnIntent == null){

            startVpnService();

        }else {

            startActivityForResult(vpnIntent,1985);
        }

    }

    /**
     * ProxyUrl must be set before startService, because it is a static field handed to the service
     * this way.
     */
    private void startVpnService(){

        onLogReceived("starting...");
        LocalVpnService.ProxyUrl = proxyUrl;
        startService(new Intent(this,LocalVpnService.class));

    }

    private void resetVpnState(){

        LocalVpnService.ActiveCloseProtect = false;
        LocalVpnService.IsRunning=false;
    }

    /**
     * The token is sent to the server in both branches; it is only written to prefs when it
     * differs from the stored one. A null token skips both the send and the save.
     */
    private void reportFirebaseToken(){
        String refreshToke = FirebaseInstanceId.getInstance().getToken();
        String prefreshToke = PrefsUtils.getPref(this,"firebase_push_token");


        if(refreshToke==null){
            Log.d(TAG,"未获取到Firebase-push-token");
        }else{
            if(refreshToke.equals(prefreshToke)){
                Log.d(TAG,"token未变化 - Firebase - refreshToke :　"+refreshToke);
                ServerApi.registerPushToken(this, handler, refreshToke);
            }else{
                Log.d(TAG,"token已变化 - Firebase - refreshToke :　"+refreshToke);
                Log.d(TAG,"token已变化 - Firebase - prefreshToke :　"+prefreshToke);
                ServerApi.registerPushToken(this, handler, refreshToke);
                PrefsUtils.putPref(getApplicationContext(), "firebase_push_token", refreshToke);
            }
        }

    }

    private void refreshStatistics(){
        adManager.scheduleExpiry();

    }

    /**
     * The third UpdateDialog argument is false only when force equals 1. Nothing is shown until a
     * launch report has filled updateInfo.
     */
    private  void showUpdateDialog(){
        if(updateInfo!=null){
            if(updateInfo.getForce()==1){
                UpdateDialog updateDialog = new UpdateDialog(this,updateInfo,false);
                updateDialog.showDialog();
            }else{
                UpdateDialog updateDialog = new UpdateDialog(this,updateInfo,true);
                updateDialog.showDialog();
            }
        }
    }

    /**
     * The first press, or any press more than 2000 ms after the last recorded one, only shows a
     * hint and records the time. Example: presses at 0 ms and 1500 ms send the user to the home
     * screen, while presses at 0 and 2500 ms show the hint twice. The activity is not finished;
     * the home intent just moves it to the back.
     */
    private void  handleBackPress(){
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mian_nextToExitHint), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

        }

    }

    /**
     * The button is disabled first so repeat taps cannot start a second attempt; later handlers
     * re-enable it. IsRunning alone decides whether the tap connects or disconnects.
     */
    public void onConnectClicked(){

        connectButton.setDisable();
        if (LocalVpnService.IsRunning) {
            disconnectVpn();
        } else {
            startConnect();
        }

    }

    public void onLaunchReportFailed(Message msg){
        Log.d(TAG, "报告启动统计失败 - 发送启动统计请求失败");
    }

    /**
     * Clearing ActiveCloseProtect here is what makes the following disconnect replies show the
     * normal disconnected state.
     */
    public void disconnectVpn(){
        mainViewController.onStopping();
        resetVpnState();
    }

    public void onLaunchReportSuccess(Message msg){

        Log.d(TAG, "报告启动统计成功 - 发送启动统计请求成功");

        // getPref must return a non-null value here for equals to be called.
        if (!PrefsUtils.getPref(this,"is_send_device_success").equals("true")) {
                 PrefsUtils.putPref(this, "is_send_device_success", "true");
        }

        Gson gson = new Gson();
        LunchReportJsonBean lunchReportJsonBean = gson.fromJson(msg.obj.toString(), new TypeToken<LunchReportJsonBean>() {}.getType());
        updateInfo = lunchReportJsonBean.getUpdate();


        showUpdateDialog();

    }
/**
 * Time of the last back press that showed the exit hint; 0 makes the first press always show it.
 */
private long lastBackPressTime = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1985 is the request code used by startVpn. On refusal, the view is stepped through
        // connected, stopping and disconnected in that order before the button is re-enabled.
        if(requestCode==1985){
            if(resultCode== Activity.RESULT_OK){
                startVpnService();
            }else {
                onLogReceived("canceled.");
                mainViewController.onConnected();
                mainViewController.onStopping();
                mainViewController.onDisconnected();
                connectButton.setEnable();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case  R.id.connect_button:
                  onConnectClicked();
                  break;
            case R.id.userId_TV:
                 copyUserId();
                 break;
            default:
                    break;
        }
    }



    /**
     * Order matters: the layout is inflated before setupStatusBarPadding and findViews, and
     * ConnectView is built from the same root. The account request and launch statistics are sent
     * before this activity registers for VPN status changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_main,null);
        setContentView(rootDrawerLayout);

        setupStatusBarPadding();
        findViews();

        StatusBarUtil.setTranslucentForDrawerLayout(this,drawerLayout, 50);

        mainViewController = new ConnectView(this, rootDrawerLayout);
        mainViewController.initViews();
        requestUserOrDeviceInfo();
        StatisticsReporter.sendLaunchStatistics(this, handler);
        LocalVpnService.addOnStatusChangedListener(this);

    }



    /**
     * The status listener is removed before the IsRunning check. Any disconnect notice is sent
     * with a throwaway handler that ignores the reply.
     */
    @Override
    protected  void onDestroy(){
        mainViewController.unregisterReceiver();
        if(LocalVpnService.Instance != null){
            LocalVpnService.Instance.disconnectVPN();
        }
        LocalVpnService.removeOnStatusChangedListener(this);
       if(LocalVpnService.IsRunning){
           Log.d(TAG, "退出程序 - 开始通知服务器连接断开");
           ServerApi.fetchServersAfterDelay(this, new Handler(){
               @Override
               public void handleMessage(Message msg) {
                   super.handleMessage(msg);
               }
           });
       }
       super.onDestroy();
    }


    /**
     * Back is always consumed: it closes an open drawer first, otherwise it goes through the
     * double-press check. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                handleBackPress();

            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Logs with a zero-padded clock prefix. Example: 9:05:03 and "starting..." give "[09:05:03]
     * starting...".
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onLogReceived(String s) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        Log.i("SS-LOG", String.format("[%1$02d:%2$02d:%3$02d] %4$s\n",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND),s));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainViewController.pauseRippleAnim();
    }

    /**
     * The ripple animation paused in onPause restarts here. From the second resume onward, the
     * account is re-fetched so time bought elsewhere shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainViewController.startRippleAnim();
        updateNetworkState(AppInfoUtils.hasAccessToken(this));
           if(!firstResume){
               requestUserOrDeviceInfo();
           }else{
               firstResume=false;
           }
    }

    /**
     * A NullPointerException from the connect-state work is logged and dropped, for example when a
     * running status arrives before onGetServerSuccess has set serverEntity.
     */
    @Override
    public void onStatusChanged(String status, Boolean isRunning) {
        try{
            handleConnectState(isRunning);
            onLogReceived(status);
        }catch (NullPointerException exception) {
            Log.e(TAG,"MainActivity is null!");
        }
    }



    /**
     * Created with the no-argument constructor while the activity is built, so replies are handled
     * on that thread's looper. Codes not listed are ignored, and codes 354 and 353 are only
     * logged.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 354:
                    Log.d(TAG,"发送firebasePushToken成功!");
                    break;
                case 353:
                    Log.d(TAG,"发送firebasePushToken失败!");
                    break;
                case 280:
                    onLaunchReportSuccess(msg);
                    break;
                case 279:
                    onLaunchReportFailed(msg);
                    break;
                case 262:
                    onGetServerSuccess(msg);
                    break;
                case 261:
                    onGetServerFailed(msg);
                    break;

                case 264:
                    onConnectSuccess(msg);
                    break;
                case  263:
                    onConnectFailed(msg);
                    break;
                case 266:
                    onDisconnectSuccess(msg);
                    break;
                case 265:
                    onDisconnectFailed(msg);
                    break;
                case  292:
                    onUpdateUserSuccess(msg);
                    break;
                case 291:
                    onUpdateUserFailed(msg);
                    break;
                case 290:
                    onUpdateDeviceSuccess(msg);
                    break;
                case 289:
                    onUpdateDeviceFailed(msg);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * The order must match the indexes 0, 1 and 2 used in onDrawerClosed.
     */
    final Class[] activityClasses = new Class[]{
            QAMainActivity.class, AboutUsActivity.class, ChangePwdActivity.class
    };

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        // This also fires when the drawer is closed without a choice; the id is then 0 and nothing
        // opens. Resetting it afterwards stops a stale choice from repeating on the next close.
        @Override
        public void onDrawerClosed(View drawerView) {

            switch (selectedMenuItemId){
                case R.id.side_items_help:
                    Intent openQAMainActivity = new Intent(MainActivity.this, activityClasses[0]);
                    startActivity(openQAMainActivity);
                    break;
                case R.id.side_items_about:
                    Intent openAboutUsActivity = new Intent(MainActivity.this,activityClasses[1]);
                    startActivity(openAboutUsActivity);
                    break;
                case R.id.side_items_changePwd:
                    Intent openChangePwdActivity = new Intent(MainActivity.this, activityClasses[2]);
                    startActivity(openChangePwdActivity);
                    break;
                case R.id.side_items_likeUs:
                    AppInfoUtils.openLikeUs(MainActivity.this);
                    break;
                case R.id.side_items_contactUs:
                    AppInfoUtils.openContactUs(MainActivity.this);
                    break;
                default:
                    break;
            }

            selectedMenuItemId = 0;


        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };


}
