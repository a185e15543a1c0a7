/*
 * Holds the SDK's configuration and device identity for the whole process, and makes the game's
 * calls to the backend. uInitialize must run first with a valid context: it stores that context in
 * a static field and builds the single instance. Building the instance reads the game id and
 * secret from manifest meta-data or string resources, and joins every endpoint URL from Url and
 * Version. InitSdk, chooseRole and updateGametime then read that instance through getInstance and
 * send device fields with OkhttpUtil, including model, brand, OAID and a persisted Android id.
 * Flags from the server replies are stored in the LoginMemory preferences, and updateGametime
 * keeps one static timer that reports play time every minute.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnInitListener;
import com.dalverex.sdk.ui.DialogHelper;
import com.dalverex.sdk.ui.NonAgeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class dalverexUtil {
    private static final String TAG="game_sdk";
    /**
     * These are defaults. InitSdk overwrites both with privacyPolicyUrl and userProtocolUrl from
     * the init reply, and because they are static every reader in the process sees the new values.
     */
    public static String privacyPolicyUrl ="http://www.portal.example/privacy.php";
    public static String userProtocolUrl = "http://www.portal.example/privacy.php";

    /**
     * Set on every uInitialize call, even when the instance already exists. getInstance uses it to
     * rebuild a missing instance, and the request methods use it for preferences and version
     * lookups.
     */
    public static Context mcontext;

    public Boolean RangersAppLogStatus = false;//是否初始化

    private Activity mActivity;//定时更新界面时传入的上下文

    /**
     * Stays "0" until the initoaid callback delivers a non-empty OAID, so any request sent before
     * that callback carries "0".
     */
    public String OAID = "0";

    /**
     * Base address. The constructor replaces it with the dalverex.api system property when one is
     * set, then derives every endpoint from it.
     */
    public String Url = "https://api.portal.example/api/";

    public String Version = "v1";

    public boolean ifSdkInitialize = false;

    public int sdkInitializeStatus =  0;

    /**
     * GAME_ID and CLIENT_SECRET are sent as gameId and gameKey in the body of every request built
     * in this class.
     */
    public String GAME_ID;
    public String Tap_Client_Id;
    public String CLIENT_SECRET;
    /**
     * Read from the preferences key sdkversion when the instance is built, so it is "" if nothing
     * was ever stored there.
     */
    public String SdkVersion;//接口sdk版本
    /**
     * Each endpoint field from here down is filled once by the constructor. Changing Url or
     * Version afterwards does not rebuild them.
     */
    public String Tap_Login;

    public String Phone_Login;

    public String Init;

    public String get_Phone_code;

    public String set_Password;

    public String Password_Login;

    public String Forget_psw;

    public String Second_Phone_login;

    public String isRealname;//是否实名

    public String Realname;//进行实名认证

    public String UPDATE_PLAY_GAME_TIME;//上传游戏时间

    public String ChooseRole;

    public String getProductInfo;

    public String selectPay;

    public String payResult;

    public String getUserInfo;//获取用户信息

    public String verifyPhone;

    public String Binding_Phone;

    public String Change_psw;

    public String RoleLogin;

    public String Customer;

    private TimerTask task;

    /**
     * Static, so it is shared by every instance, including one rebuilt after clean().
     * updateGametime cancels it before creating a new one, so at most one report timer is started
     * through that method.
     */
    private static Timer timer;
    /**
     * A new 16-character random key is made on each updateGametime call, and the same value is
     * sent on every tick of that call's timer.
     */
    private String randkey;

    /**
     * volatile lets the double-checked locking in uInitialize and getInstance see a fully
     * constructed instance.
     */
    private volatile static dalverexUtil instance = null;

    private SharedPreferences preferences;
    private OnInitListener mOnInitListener;//初始化sdk时的回调

    private dalverexUtil(Context context) {
        GAME_ID=getDatainfo(context,"Dalverex_Game_Id");
        Tap_Client_Id=getDatainfo(context,"Tap_Client_Id");
        CLIENT_SECRET=getDatainfo(context,"Dalverex_Client_Secret");
        LogUtil.k("dalverexUtil,GAME_ID="+GAME_ID);
        LogUtil.k("dalverexUtil,Tap_Client_Id="+Tap_Client_Id);
        // This local variable shadows the preferences field, which stays unset until chooseRole
        // assigns it.
        SharedPreferences preferences = context.getSharedPreferences("LoginMemory",Context.MODE_PRIVATE);
        // Falls back to the string resources only when the manifest meta-data has no Game Id.
        if(isNullOrEmpty(GAME_ID)) {
            // All three values are reread from resources together. A manifest that sets
            // Tap_Client_Id but no Game Id therefore still has its Tap_Client_Id replaced.
            GAME_ID = context.getResources().getString(MResource.getIdByName(context, "string", "dalverex_game_id"));
            Tap_Client_Id = context.getResources().getString(MResource.getIdByName(context, "string", "tap_client_id"));
            CLIENT_SECRET = context.getResources().getString(MResource.getIdByName(context, "string", "dalverex_client_secret"));
        }
        SdkVersion=preferences.getString("sdkversion","");
        LogUtil.k("SdkVersion:"+SdkVersion);
        // System.getProperty returns its second argument when the property is absent, so the
        // default base is kept.
        Url = System.getProperty("dalverex.api", Url);
        Tap_Login = Url + Version + "/login/tapLogin";

        Phone_Login = Url + Version + "/login/mobileLogin";

        Init = Url + Version + "/init";

        get_Phone_code = Url+Version + "/sendmsg";

        set_Password = Url+Version + "/user/setPassword";

        Password_Login = Url+Version + "/login/passwordLogin";

        Forget_psw = Url+Version + "/login/forgetPassword";

        Second_Phone_login = Url+Version + "/user/secondLogin";

        isRealname = Url+Version + "/user/isRealName";

        Realname = Url+Version + "/user/verifyRealName";

        UPDATE_PLAY_GAME_TIME = Url+Version + "/updatePlayGameTime";

        ChooseRole = Url+Version + "/user/chooseRole";

        getProductInfo = Url+Version + "/order/getProductInfo";

        selectPay = Url+Version + "/order/payOrder";

        payResult = Url+Version + "/order/checkOrder";

        getUserInfo = Url+Version + "/user/getUserInfo";

        verifyPhone = Url+Version + "/user/verifyMsgCode";

        Binding_Phone = Url+Version + "/user/alertMobile";

        Change_psw = Url+Version + "/user/alertPassword";

        RoleLogin = Url+Version + "/login/roleLogin";

        Customer = Url+"getCustomer/";

    }

    private dalverexUtil() {
    }

    /**
     * 初始化
     *
     * @param context
     * @return
     */
    public static dalverexUtil uInitialize(Context context) {
        // Overwritten on every call. The instance still keeps the credentials read from the
        // context given when it was first built.
        mcontext=context;
            // Double-checked locking: the fast path skips the lock once the instance exists, and
            // the check inside the lock stops two threads from both constructing one.
            if (instance == null) {
                synchronized(dalverexUtil.class) {
                    if (instance == null) {

                        instance = new dalverexUtil(context);
                    }
                }
            }
        return instance;
    }

    /**
     * 获取SDK实例
     * @return
     */
    public static dalverexUtil getInstance() {
        if(instance==null){
            synchronized(dalverexUtil.class) {
                if (instance == null) {

                    // Rebuilds the instance from the last stored mcontext after clean() or before
                    // the first build. The nested uInitialize takes the same monitor again, which
                    // Java allows because intrinsic locks are reentrant.
                    instance = uInitialize(mcontext);
                }
            }
        }
        return instance;
    }

    /**
     * 清除SDK实例
     */
    public void  clean(){
        // Only the static reference is dropped; mcontext and the static timer stay. The next
        // getInstance builds a fresh instance whose OAID is back at "0".
        instance = null;
    }

    /**
     * Blocks the calling thread for 500 ms, then asks MdidSdkHelper for the OAID. The value
     * arrives in OnSupport, possibly later, and is stored in OAID only when it is non-empty. The
     * returned code is only logged: each listed code has its own message, and any other code is
     * logged as success. An exception is caught and logged, and OAID is left unchanged.
     */
    public void initoaid(final Context context){
        try {
            final long timeb = System.currentTimeMillis();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // A null supplier leaves OAID at its current value.
                    if (idSupplier == null) {
                        return;
                    }
                    Log.d(TAG, "OAID=" + idSupplier.getOAID());
                    if(!idSupplier.getOAID().equals("")){
                        OAID = idSupplier.getOAID();
                    }
                    Log.d(TAG, "耗时：" + (System.currentTimeMillis() - timeb) + "毫秒");
                }
            });
            if(code == 1008612){
                LogUtil.d("获取OAID：不支持的设备");
            }else if(code == 1008613){
                LogUtil.d("获取OAID：加载配置文件出错");
            }else if(code == 1008611){
                LogUtil.d("获取OAID：不支持的设备厂商");
            }else if(code == 1008614){
                LogUtil.d("获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            }else if(code == 1008615){
                LogUtil.d("获取OAID：反射调用出错");
            }else{
                LogUtil.d("获取OAID：获取成功");
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.d("获取OAID：失败"+e);

        }

    }
    /***
     * 获取设备品牌
     */
    public String getDeviceBrand(){
        // Null or empty becomes "", so callers can put the result straight into request maps
        // without a check. The model and system version getters below follow the same rule.
        String phoneBrand = Build.BRAND;
        if(phoneBrand!=null && !"".equals(phoneBrand)){
            return phoneBrand;
        }
        return "";
    }
    /**
     * 获取设备型号
     */
    public  String getSystemModel(){
        String systemModel = Build.MODEL;
        if(systemModel!=null && !"".equals(systemModel)){
            return systemModel;
        }
        return "";
    }
    /***
     * 获取系统版本号
     */
    public String getSystemVersion(){
        String systemVersionv = Build.VERSION.RELEASE;
        if(systemVersionv!=null && !"".equals(systemVersionv)){
            return systemVersionv;
        }
        return "";
    }
    /**
     * 获取应用程序的版本名
     * @param context
     * @return
     */
    public String getVersionName(Context context) {
        // Returns "" when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(),PackageManager.GET_SIGNATURES);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    //重启应用
    public static void restartApp(Context context){
        // Starts the launcher activity in a cleared new task, then kills this process and exits,
        // so no code after a call to this method runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 初始化
     *
     */
    public void InitSdk(final Context context, OnInitListener onInitListener) {
            // Posts the credentials and device fields to Init. The listener is kept in a field
            // rather than captured, so if InitSdk is called twice before a reply arrives, both
            // replies report to the newer listener.
            HashMap<String, String> hashMap = new HashMap<>();
            mOnInitListener=onInitListener;
            hashMap.put("gameId", GAME_ID);
            hashMap.put("gameKey", CLIENT_SECRET);
            hashMap.put("gameVersion", dalverexUtil.getInstance().getVersionName(context));
            hashMap.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
            // getAndroidId may write LoginMemory as a side effect, the first time by creating and
            // saving the id.
            hashMap.put("ssaid", dalverexUtil.getAndroidId(context));
            hashMap.put("oaid", dalverexUtil.getInstance().OAID);
            hashMap.put("deviceName", dalverexUtil.getInstance().getSystemModel());
            hashMap.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
            hashMap.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
            hashMap.put("clientType", "");
            OkhttpUtil.post(Init, hashMap, new CallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mOnInitListener.Faile();
                }

                @Override
                public void onResponse(String json, int i) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        // Only the string "1" in code means success. Any other code reports Faile
                        // and skips all parsing.
                        if ("1".equals(jsonObject.getString("code"))) {
                            // Success is reported before the data fields are parsed; a missing key
                            // in data then reports Faile below, and the init is tried again.
                            mOnInitListener.Success();
                            JSONObject datajson = jsonObject.getJSONObject("data");
                            String show_privacy_policy = datajson.getString("show_privacy_policy");
                            String switchStatus = datajson.getString("switchStatus");
                            String ifAuth = datajson.getString("ifAuth");
                            String logSwitch = datajson.getString("logSwitch");
                            String taptapLoginSwitch = datajson.getString("taptapLoginSwitch");
                            String forceUpdate = datajson.getString("forceUpdate");
                            final String packageUrl = datajson.getString("packageUrl");
                            String versionIsNew = datajson.getString("versionIsNew");
                            String updateDescription = datajson.getString("updateDescription");
                            // These are the static fields, so the new URLs replace the defaults
                            // for the whole process.
                            privacyPolicyUrl = datajson.getString("privacyPolicyUrl");
                            userProtocolUrl = datajson.getString("userProtocolUrl");
                            Log.d(TAG, "onResponse: "+show_privacy_policy);
                            // Some server fields are stored under different keys: switchStatus is
                            // stored as show_jifen and logSwitch as ifdebug.
                            SharedPreferences preferences = mcontext.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("show_privacy_policy", show_privacy_policy);
                            edit.putString("show_jifen", switchStatus);
                            edit.putString("ifAuth", ifAuth);
                            edit.putString("ifdebug", logSwitch);
                            edit.putString("taptapLoginSwitch", taptapLoginSwitch);

                            // commit writes synchronously, so the flags are on disk before any
                            // update dialog is shown.
                            edit.commit();
                            // Both dialogs need versionIsNew "0". forceUpdate "1" sets only a
                            // positive button, while "2" also adds a negative button that
                            // dismisses. Any other pair of values shows no dialog.
                            if (forceUpdate.equals("1") && versionIsNew.equals("0")) {
                                DialogHelper.MessageDialogBuilder messageDialogBuilder = new DialogHelper.MessageDialogBuilder(mcontext);
                                messageDialogBuilder.setMessage(updateDescription);
                                messageDialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only http or https package URLs are opened in a viewer.
                                        // For any other value the button starts nothing.
                                        if (packageUrl.startsWith("http://") || packageUrl.startsWith("https://")) {
                                            Uri uri = Uri.parse(packageUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            // Uses the context passed to InitSdk, while the dialog
                                            // itself is built on mcontext.
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                messageDialogBuilder.create().show();
                            } else if (forceUpdate.equals("2") && versionIsNew.equals("0")) {
                                DialogHelper.MessageDialogBuilder messageDialogBuilder = new DialogHelper.MessageDialogBuilder(mcontext);
                                messageDialogBuilder.setMessage(updateDescription);
                                messageDialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (packageUrl.startsWith("http://") || packageUrl.startsWith("https://")) {
                                            Uri uri = Uri.parse(packageUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                messageDialogBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                messageDialogBuilder.create().show();
                            }
                        }else{
                            mOnInitListener.Faile();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mOnInitListener.Faile();
                    }
                }
            });
    }

    /**
     * Returns true only when the current time of day lies strictly between starttime and endtime,
     * both given as HH:mm:ss, and today is Friday, Saturday or Sunday. With 20:00:00 to 21:00:00,
     * Saturday at 20:30:00 gives true, Monday at 20:30:00 gives false, and exactly 20:00:00 gives
     * false.
     */
    public boolean compareTime(String starttime, String endtime) {
        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sNowDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // Formats and reparses today's date to drop the time of day. cal only supplies the day
            // of week; if parsing fails, cal keeps the current moment, which falls on the same
            // weekday.
            Date date = sNowDate.parse(format.format(curDate));
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int week = cal.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "compareTime_week: "+week);
        boolean flag = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            Date begain = simpleDateFormat.parse(starttime);
            Date end = simpleDateFormat.parse(endtime);
            // All three times are parsed onto the same base date. A window that crosses midnight,
            // such as 22:00:00 to 02:00:00, therefore never matches, and an unparseable time
            // leaves flag false.
            Date now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar c_b = Calendar.getInstance();
            c_b.setTime(begain);
            Calendar c_e = Calendar.getInstance();
            c_e.setTime(end);
            Calendar c_n = Calendar.getInstance();
            c_n.setTime(now);
            if (c_n.after(c_b) && c_n.before(c_e)) {
                // DAY_OF_WEEK gives 6 for Friday, 7 for Saturday and 1 for Sunday. Those days fall
                // through to flag = true, and every other day returns false at once.
                if(week==6||week==7||week==1){

                }else{
                    return false;
                }
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Keeps one device id in LoginMemory under AndroidId, and AndroidIdCache records where it came
     * from: DEVICE for the system ANDROID_ID or UUID for a generated value. The status code is
     * used only in the log line.
     */
    public static  String getAndroidId(Context mContext){
        String ANDROID_ID = "";
        String status = "";
        SharedPreferences sp2 = mContext.getSharedPreferences("LoginMemory",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp2.edit();
        ANDROID_ID = sp2.getString("AndroidId","");
        String ANDROID_ID_Cache = sp2.getString("AndroidIdCache","");
        if(ANDROID_ID == null || "".equals(ANDROID_ID)){
            // 如果为空，尝试从系统再进行获取
            ANDROID_ID = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
            if(!(ANDROID_ID == null || "".equals(ANDROID_ID))){
                // 如果不为空，从系统获取，保存起来
                spe.putString("AndroidId", ANDROID_ID);
                spe.commit();
                spe.putString("AndroidIdCache","DEVICE");
                spe.commit();
                status = "2";
            }else{
                // 系统还是空，直接生成UUID，保存起来
                String uuId =  UUID.randomUUID().toString().replace("-", "");
                ANDROID_ID = uuId ;
                spe.putString("AndroidId", ANDROID_ID);
                spe.commit();
                spe.putString("AndroidIdCache","UUID");
                spe.commit();
                status = "1";
            }
        }else{
            // 不为空，查下原来使用的策略：存的是系统的ANDROID_ID且有效时直接用；
            // 否则尝试从系统获取，获取不到时继续使用缓存的值。
            if("DEVICE".equals(ANDROID_ID_Cache)){
                // A stored DEVICE id equal to this literal is not used as is, and the system is
                // asked again. If the system returns nothing, the literal stays in use.
                if(ANDROID_ID.equals("0000000000000000")){
                    String deviceId = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
                    if(!(deviceId == null || "".equals(deviceId))){
                        // 如果不为空，从系统获取，保存起来
                        spe.putString("AndroidId", deviceId);
                        spe.commit();
                        spe.putString("AndroidIdCache","DEVICE");
                        spe.commit();
                        status = "6";
                        ANDROID_ID = deviceId;
                    }else{
                        // 系统还是空，继续使用缓存的值
                        status = "5";
                    }
                }else {
                    // 如果缓存过，存的是系统的ANDROID_ID，直接用就行
                    status = "0";
                }
            }else {
                // A stored UUID, or an id with no source tag, is replaced as soon as the system
                // returns an id. After that the source is DEVICE, so this branch is not taken
                // again.
                String deviceId = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
                if(!(deviceId == null || "".equals(deviceId))){
                    // 如果不为空，从系统获取，保存起来
                    spe.putString("AndroidId", deviceId);
                    spe.commit();
                    spe.putString("AndroidIdCache","DEVICE");
                    spe.commit();
                    status = "4";
                    ANDROID_ID = deviceId;
                }else{
                    // 系统为空，之前使用的UUID，直接用，不更新
                    status = "3";
                }
            }
        }
        LogUtil.d("Android Id Cache:(" + status +")"  + getAndroidIdCache(mContext));
        return ANDROID_ID;
    }

    /**
     * 获取androidId存储情况
     * @param mContext 上下文
     * @return 获取androidId的先前使用情况
     */
    public static String getAndroidIdCache(Context mContext){
        // Returns "" when no id has been stored yet.
        SharedPreferences sp2 = mContext.getSharedPreferences("LoginMemory",Context.MODE_PRIVATE);
        return sp2.getString("AndroidIdCache","");
    }

    /**
     * 根据传参获取从manifest设置的值
     * @param context
     * @param name manifest参数名
     * @return
     */
    public static String getDatainfo(Context context, String name){
        // Returns null when the key is absent, when the app has no meta-data (the null metaData
        // throws, and that is caught) or when the lookup fails. Bundle.getString also returns null
        // for a non-string value, so a purely numeric Game Id in the manifest reads as null, and
        // the constructor falls back to resources.
        String Datainfo = null;
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Datainfo = appinfo.metaData.getString(name);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return Datainfo;
    }


    public void chooseRole(String ServerId,String RoleId,String uid,String Level,String VIP,String NickName,String ServerName){

        // This is where the preferences field is first assigned.
        preferences = mcontext.getSharedPreferences("LoginMemory",Context.MODE_PRIVATE);
        //定义preferences存储个人信息
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("serverId", ServerId);
        edit.putString("roleId", RoleId);
        edit.putString("level", Level);
        edit.putString("vip", VIP);
        // The role values are saved before the request is sent, so they stay stored even if the
        // request fails.
        edit.commit();
        String access_token = preferences.getString("access_token","");
        HashMap<String, String> hashHeadMap = new HashMap<String,String>();
        // The token from the last login is appended straight after "Bearer": token abc gives
        // Bearerabc, and with no stored token the value is just Bearer.
        hashHeadMap.put("authorization","Bearer"+access_token);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("serverId",ServerId);
        hashMap.put("roleId",RoleId);
        hashMap.put("uid",uid);
        hashMap.put("level",Level);
        hashMap.put("vip",VIP);
        hashMap.put("nickName",NickName);
        hashMap.put("serverName",ServerName);
        hashMap.put("gameId",dalverexUtil.getInstance().GAME_ID);
        hashMap.put("gameKey",dalverexUtil.getInstance().CLIENT_SECRET);
        hashMap.put("gameVersion",dalverexUtil.getInstance().getVersionName(mcontext));
        hashMap.put("sdkVersion",dalverexUtil.getInstance().SdkVersion);
        hashMap.put("ssaid",dalverexUtil.getAndroidId(mcontext));
        hashMap.put("oaid",dalverexUtil.getInstance().OAID);
        hashMap.put("deviceName",dalverexUtil.getInstance().getSystemModel());
        hashMap.put("clientType","");
        // Errors are ignored and the reply code is only logged, so callers get no result from this
        // method.
        OkhttpUtil.postHeader(ChooseRole, hashHeadMap, hashMap,new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String json, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String rescode = jsonObject.getString("code");
                    if("1".equals(rescode)){
                        LogUtil.k("选角调用成功");
                    } else {
                        LogUtil.k("选角调用失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 身份证
    public static String changIdcardNumber(String str) {
        // Input of at least 18 characters keeps the first three, adds five stars, then keeps
        // indexes 16 and 17. ABCDEFGHIJKLMNOPQR gives ABC*****QR; anything after index 17 is
        // dropped, shorter input gives "", and null throws.
        StringBuffer sbuf = new StringBuffer();
        if (str.length() > 17){
            sbuf.append(str.substring(0, 3)) ;
            sbuf.append("*****");
            sbuf.append(str.substring(16,18));
            return sbuf.toString();
        }else{
            return "";
        }
    }

    //姓名
    public static String changName(String str) {
        // Keeps only the first character followed by two stars, whatever the length, so abc gives
        // a**. A single character or empty input gives "".
        StringBuffer sbuf = new StringBuffer();
        if (str.length() > 1){
            sbuf.append(str.substring(0, 1)) ;
            sbuf.append("**");
            return sbuf.toString();
        }else{
            return "";
        }
    }

    //手机号
    public static String changPhoneNumber(String str) {
        // Input of at least 11 characters keeps indexes 0 to 2 and 7 to 10 with four stars
        // between, so 01234567890 gives 012****7890. Anything after index 10 is dropped, and
        // shorter input gives "".
        StringBuffer sbuf = new StringBuffer();
        if (str.length() > 10){
            sbuf.append(str.substring(0, 3)) ;
            sbuf.append("****");
            sbuf.append(str.substring(7,11));
            return sbuf.toString();
        }else{
            return "";
        }
    }

    /*
    上传在线时间
     */
    public void updateGametime(final String token, Activity mActivity, Boolean GametimeStatus) {
        // When GametimeStatus is false, nothing changes and any running timer keeps reporting. A
        // null GametimeStatus throws on unboxing.
        if(GametimeStatus){
            // Stored in the field that the 1010 branch reads when a reply arrives, so replies
            // always use the activity from the most recent call.
            this.mActivity = mActivity;

            randkey = RandomUntil.getNumLargeSmallLetter(16);

            // A new login replaces the reports of the last one.
            if (timer != null) {
                timer.cancel();
            }
            // A new Timer runs its task on a background thread that it creates.
            timer=new Timer();
            task=new TimerTask() {
                @Override
                public void run() {
                    // The body is rebuilt on every tick, so getAndroidId and getVersionName run
                    // once a minute, and an OAID that arrives later is picked up.
                    HashMap<String, String> headParams = new HashMap<>();
                    headParams.put("authorization","Bearer"+token);
                    HashMap<String, String> bodyHashMap = new HashMap<>();
                    bodyHashMap.put("randKey", randkey);
                    bodyHashMap.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    bodyHashMap.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    bodyHashMap.put("gameVersion", dalverexUtil.getInstance().getVersionName(mcontext));
                    bodyHashMap.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    bodyHashMap.put("ssaid", dalverexUtil.getAndroidId(mcontext));
                    bodyHashMap.put("oaid", dalverexUtil.getInstance().OAID);
                    bodyHashMap.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    bodyHashMap.put("clientType", "");
                    // 只输出参数名，不输出密钥和令牌
                    Log.d(TAG, "updateGametime_bodyHashMap: "+bodyHashMap.keySet());
                    Log.d(TAG, "updateGametime_headParams: "+headParams.keySet());
                    OkhttpUtil.postHeader(dalverexUtil.getInstance().UPDATE_PLAY_GAME_TIME, headParams,bodyHashMap, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String json, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String rescode = jsonObject.getString("code");

                                // Code "1010" opens NonAgeDialog on the stored activity. The timer
                                // is not cancelled, so each later tick that gets 1010 creates
                                // another dialog. Other codes are ignored.
                                if ("1".equals(rescode)) {
                                    LogUtil.k("上传游戏时间成功");
                                } else if ("1010".equals(rescode)) {
                                    LogUtil.k("未成年人到达限定时间");
                                    new NonAgeDialog(dalverexUtil.this.mActivity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Zero delay and a period of 60000 ms: the first report is sent at once, then one
            // every minute until the timer is cancelled.
            timer.schedule(task,0,1000*60);
        }
    }

    public static boolean isNullOrEmpty(String value){
        // Whitespace-only input counts as empty, so "   " gives true.
        return value == null || "".equals(value.trim());
    }

    public static int getPackageVersionCode(Context content, String packageName){
        try {
            // Returns -1 when the package is not installed or the lookup throws.
            return content.getPackageManager().getPackageInfo(packageName,0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than portrait counts as landscape, including
        // ORIENTATION_UNDEFINED.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

}
