/*
 * Holds the game SDK's single instance. Creating it starts and binds FloatViewService, then runs
 * initSDK, which sets preference defaults, the logging switch and TapTap login, and starts a
 * background thread that retries server initialization up to three times. The service connection
 * later fills in mFloatViewService, onFloatLintener and floatView, and Login hands over whichever
 * of these exist when it is called. onDestroy clears the instance and tears down the float
 * service, so a later getInstance rebuilds it with the last Activity given to sdkInitialize.
 */
package com.dalverex.Jp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnInitListener;
import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.sdk.ui.FloatView;
import com.dalverex.sdk.ui.LoginDialog;
import com.dalverex.sdk.ui.PaymentDialog;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.TapLoginHelper;

public class dalverexSDK {
    private FloatView floatView;
    public OnFloatLintener onFloatLintener;
    /**
     * volatile keeps the double-checked locking from handing another thread a partly constructed
     * instance.
     */
    private static volatile dalverexSDK instance;// 防止指令重排
    private static Activity mActivity;
    private static final String TAG = "game_sdk";
    public  static FloatViewService mFloatViewService;//handle 浮窗的显示以及销毁，需要在游戏activity destroy时进行服务的销毁
    public  Context context = null;
    private String Client_ID;
    private static SharedPreferences preferences;
    public static OnLogOutListener mOnLogOutListener;
    public static Boolean mCheckfuction  = false;

    //tap 初始化判断
    public static boolean checkTaplogin(){
        Log.d(TAG, "getCurrentAccessToken():" + (TapLoginHelper.getCurrentAccessToken() != null));
        // Stores FIRST_START=true and returns true when TapTap has no current access token.
        // preferences must already be set by initSDK, or this throws NullPointerException.
        if (TapLoginHelper.getCurrentAccessToken() == null) {
            Log.d(TAG, "checkTaplogin: First");
            preferences.edit().putBoolean("FIRST_START",true).apply();
            return  true;
        }else{
            Log.d(TAG, "checkTaplogin: Second");
            preferences.edit().putBoolean("FIRST_START",false).apply();
            return false;
        }
    }

    /**
     * 单例模式判断
     */
    public static dalverexSDK getInstance() {
        // Builds from the Activity last passed to sdkInitialize; if none was passed, the
        // constructor gets null and returns early, leaving an instance with no context, service or
        // initialization.
        if (instance == null){
            synchronized (dalverexSDK.class) {
                if (instance == null){
                    sdkInitialize(mActivity);
                }
            }
        }
        return instance;
    }

    //初始化
    public static dalverexSDK sdkInitialize(Activity activity) {
        // Updated on every call, even when the instance already exists, so the FloatView made on
        // service connection uses the latest Activity.
        mActivity = activity;
        if (instance == null){
            synchronized (dalverexSDK.class) {
                if (instance == null){
                    instance = new dalverexSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * 使用单例模式，避免直接初始化构造器
     */
    private dalverexSDK(){

    }
    /**
     * With a null context nothing is started or initialized, yet the object still exists.
     */
    public dalverexSDK(Context context){
        if (context == null){
            return;
        }
        this.context = context;
        try {
            // The service is both started and bound, so it outlives the binding until destroy
            // stops it. Failures here are swallowed so that initSDK still runs.
            Intent intent = new Intent(context, FloatViewService.class);
            context.startService(intent);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        initSDK(context);
    }

    /**
     * sdk初始化方法
     */
    public  void initSDK(Context context){
        //在本地创建一个文件，增加自动登录功能
        preferences = context.getSharedPreferences("LoginMemory",Context.MODE_PRIVATE);
        // commit() writes synchronously before the reads below.
        preferences.edit().putString("sdkversion", "1.2.5").commit();
        String IfAuth=preferences.getString("ifAuth","");//读取防沉迷认证条件
        // An empty string means the key was never written, i.e. the first run, which defaults to
        // "1".
        if("".equals(IfAuth)){
            //如果是第一次运行程序，IfAuth默认为强制认证
            Log.i(TAG, "初始化防沉迷默认设置");
            preferences.edit().putString("ifAuth","1").commit();//强制认证
        }
        String ifdebug=preferences.getString("ifdebug","");//读取日志开关
        if("".equals(ifdebug)){
            // Set locally as well as stored, so the check below turns debug logging on during the
            // first run.
            ifdebug = "1";
            preferences.edit().putString("ifdebug","1").commit();//默认开启debug状态
        }
        if("1".equals(ifdebug)){
            LogUtil.isDebug =true;
            Log.i(TAG, "日志开启");

        }else{
            LogUtil.isDebug =false;
            Log.i(TAG, "日志关闭");
        }

        dalverexUtil.uInitialize(context);//初始化相关东西
        // Re-read through mActivity, which must already be set by sdkInitialize, or this throws
        // NullPointerException; it points to the same "LoginMemory" file.
        preferences = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        Client_ID = dalverexUtil.getInstance().Tap_Client_Id;
        try {
            Log.i(TAG, "Client_ID: " + Client_ID);
            // TapTap init errors are logged and swallowed, so initialization carries on.
            TapLoginHelper.init(context,Client_ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "taptapInitOnly: Exception:"+e);
        }
        // The return value is ignored; the call is made for its FIRST_START write.
        checkTaplogin(); //tap 初始化

        // Returns at once; the init result arrives on a background thread.
        initData(context);//初始化

        dalverexUtil.getInstance().initoaid(context);//初始化oadid
    }



    public void Login(Activity activity, OnLoginListener onLoginListener){
        Log.d(TAG, "Login1: "+activity);
        Log.d(TAG, "onLoginListener: "+onLoginListener);
        // Passes the float fields as they are now; before onServiceConnected runs, all three are
        // null.
        new LoginDialog(activity,onLoginListener,onFloatLintener,mFloatViewService,floatView);
    }

    public void SelectRole(String serverId, String roleId, String uid, String level, String vip, String nickName,String serverName){
        dalverexUtil.getInstance().chooseRole(serverId, roleId, uid, level, vip, nickName, serverName);
    }

    /**
     * Performs no logout itself; it only stores the flag and listener in public static fields.
     */
    public void Logout(Boolean checkfuction ,OnLogOutListener onLogOutListener){
        mCheckfuction = checkfuction;
        mOnLogOutListener = onLogOutListener;
        }


    public void  Payment(Activity activity,String userid, String paynumber, String Name,OnpayListener onpayListener){
    new PaymentDialog(activity,userid, paynumber, Name,  onpayListener);

    }
    public void  RoleLogin(Activity activity,String userid,OnLoginListener onLoginListener){

        // Uses the LoginDialog constructor that takes a user id and no float-window arguments.
        new LoginDialog(activity,userid,onLoginListener);
    }

    public void initData(Context context){
        new Thread(new Runnable() {

            public void run() {
                //初始化重复三次
                for(int i=1; i<=3 ; i++ ){
                    // Both flags are reset before each attempt, so the poll below waits for this
                    // attempt's callback and not the previous result.
                    dalverexUtil.getInstance().ifSdkInitialize = false;
                    dalverexUtil.getInstance().sdkInitializeStatus = 0;
                    dalverexUtil.getInstance().InitSdk(context,new OnInitListener() {
                        @Override
                        public void Success() {
                            LogUtil.k("gameSDK-init"+"Ed"+"更新");
                            dalverexUtil.getInstance().ifSdkInitialize = true;
                            dalverexUtil.getInstance().sdkInitializeStatus = 1;
                        }
                        @Override
                        public void Faile() {
                            LogUtil.k("gameSDK-init"+"Ed"+"失败");
                            dalverexUtil.getInstance().ifSdkInitialize = false;
                            dalverexUtil.getInstance().sdkInitializeStatus = 2;
                        }
                    });
                    // Polls every 200 ms until InitSdk calls back with Success or Faile.
                    while(dalverexUtil.getInstance().sdkInitializeStatus ==0){
                        try {
                            Thread.sleep(200);
                        }catch (Exception e){
                        }
                    }
                    // Trace: a first failure sets status 2, the poll exits, and i=1 moves on to
                    // attempt 2. Any success stops the retries.
                    if(dalverexUtil.getInstance().ifSdkInitialize==true){
                        break;
                    }
                    if(i==3){
                        // A Looper is prepared so the Toast can be shown from this worker thread;
                        // Looper.loop() then blocks this thread from then on.
                        Looper.prepare();
                        Toast.makeText(context, "gameSdk初始化失败", Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }

                }
            }


        }).start();
    }

    /**
     * onResume and onStop only log, while onPause and onActivityResult do nothing.
     */
    public void  onResume(){
        LogUtil.k("sdk onResume");

    }
    public void  onPause(){
    }
    public void  onStop(){
        LogUtil.k("sdk onStop() onFloatLintener=="+onFloatLintener);
    }
    public void  onActivityResult(int requestCode, int resultCode, Intent data){

    }

  /**
     * 隐藏悬浮窗
     */
    public void hideFloatingView() {
        LogUtil.k("mFloatViewService hide===="+mFloatViewService);
        // Does nothing before the service connects or after it disconnects.
        if (null != mFloatViewService) {
            mFloatViewService.hideFloat();
        }
    }

    /**
     * in activity onDestroy method invoke
     */
    public void  onDestroy() {
        LogUtil.k("onDestroy");
        // Cleared first, so a later getInstance creates a new SDK that starts and binds the
        // service again.
        instance = null;
        dalverexUtil.getInstance().clean();
        hideFloatingView();
        destroy();
    }
    /**
     * in activity onDestroy method invoke
     */
    public void destroyFloatingView() {
        // Destroys the view held by the service; onDestroy does not call this.
        LogUtil.k("mFloatViewService hide===="+mFloatViewService);
        if (null != mFloatViewService) {
            mFloatViewService.destroyFloat();
        }
    }


    /**
     * in activity onDestroy method invoke
     */
    public void destroy() {
        try {
            if (null != mFloatViewService) {
                // The service is stopped only once the binding has delivered it; both go through
                // the context that started and bound it, not the newest Activity.
                context.stopService(new Intent(context, FloatViewService.class));
            }
            // Runs even if the service never connected. If unbindService throws, the catch
            // swallows it and the hideFloatingView below is skipped. mFloatViewService stays set,
            // because onServiceDisconnected is not called for an explicit unbind.
            context.unbindService(mServiceConnection);
            hideFloatingView();
        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run before the constructor body, so this connection exists when the
     * constructor calls bindService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.k("init"+","+"成功连接服务");
            // The cast only holds for the local in-process binder that FloatViewService.onBind
            // returns.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
            // The same binder object serves as the listener, since FloatViewServiceBinder
            // implements OnFloatLintener.
            onFloatLintener = (OnFloatLintener) service;
            LogUtil.k("init"+","+"成功连接服务"+onFloatLintener);
            LogUtil.k("dalverexSDK mFloatViewService=="+mFloatViewService);
            // Built with mActivity at connection time; Login passes it on.
            floatView = new FloatView(mActivity, mFloatViewService);
            LogUtil.k("dalverexSDK floatView=="+floatView);

        }

        public void onServiceDisconnected(ComponentName className) {
            LogUtil.k("init"+","+"连接服务失败");
            // Only the service reference is cleared; onFloatLintener and floatView keep their old
            // values.
            mFloatViewService = null;

        }
    };
}
