/*
 * Launch screen that gates entry on privacy consent: on the first launch, tracked by a FIRST_START
 * flag in the NB_FIRST_START preferences, it shows a dialog whose text links to the privacy and
 * user agreements. Agreeing stores the flag as false, initialises the SDK and opens MainActivity;
 * disagreeing closes the activity. Later launches skip the dialog and call SDKInit after a 200 ms
 * delay.
 */
package com.example.dalverex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.dalverexSDK;
import com.dalverex.maomao.R;

public class StartActivity extends Activity {
	private String m_sdkUid = "";

	private static final String TAG = "game_sdk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//先判断是否为首次启动 再执行init初始化代码
		isFirstStart();

	}

	/**
	 * sdkInitialize runs before MainActivity is started, so each path from here into MainActivity
	 * initialises the SDK first.
	 */
	public void SDKInit() {
		dalverexSDK.sdkInitialize(StartActivity.this);

		startActivity(new Intent(StartActivity.this, MainActivity.class));
	}

	public void isFirstStart(){

        SharedPreferences sharedPreferences = getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared app data shows the dialog.
        boolean isFirst = sharedPreferences.getBoolean("FIRST_START", true);

        if (isFirst){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view=inflater.inflate(R.layout.activity_privacy_show, null);

            builder.setView(view);
            // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons
            // close it.
            builder.setCancelable(false);
            builder.create();
            AlertDialog dialog = builder.show();
            //透明背景
            dialog.getWindow().getDecorView().setBackground(null);

            
            //获取Dialog所在的窗口
            Window sizeWindow = dialog.getWindow();

            // Integer math multiplies first: a 1080 x 2340 screen gives a 945 x 780 pixel window.
            if (sizeWindow != null) {
                //设置窗口宽为屏幕的7/8，高为屏幕的1/3
                sizeWindow.setLayout((getResources().getDisplayMetrics().widthPixels * 7 / 8),
                        (getResources().getDisplayMetrics().heightPixels * 1 / 3));
            }



            Button btn_agree = (Button)view.findViewById(R.id.btn_agree);
            Button btn_disagree = (Button)view.findViewById(R.id.btn_disagree);

            TextView Yinsi = (TextView) view.findViewById(com.dalverex.Jp.R.id.YinSi); // 得到需要显示的TextView。
            
            SpannableStringBuilder Sb = new SpannableStringBuilder();
            
            Sb.append("　　感谢您使用本游戏，您使用本游戏前应当阅读并同意《隐私协议》和《用户协议》。当您点击同意并开始使用产品服务时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法进入游戏。");
            // Offsets 25 to 31, end exclusive, cover the first bracketed title after the two
            // leading full-width spaces and the opening sentence, and 32 to 38 cover the second,
            // so any edit to the sentence must move these offsets.
            Sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    jumpUriToBrowser(StartActivity.this,"http://game.example/sdk/yszc.html");
                }
            }, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Yinsi.setText(Sb);
            Sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    jumpUriToBrowser(StartActivity.this,"http://game.example/sdk/yhxy.html");
                }
            }, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //使用ForegroundColorSpan变更两个协议文字的颜色
            ForegroundColorSpan sSpan1 = new ForegroundColorSpan(Color.parseColor("#FF008b8b"));
            Sb.setSpan(sSpan1, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan sSpan2 = new ForegroundColorSpan(Color.parseColor("#FF008b8b"));
            Sb.setSpan(sSpan2, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            Yinsi.setMovementMethod(LinkMovementMethod.getInstance());
            // Setting the text again after all four spans are attached is what shows both links
            // and both colours.
            Yinsi.setText(Sb);

            btn_agree.setOnClickListener(v -> {
                // The flag is saved before SDKInit so later launches take the no-dialog branch.
                sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                dialog.dismiss();
                SDKInit();

            });

            btn_disagree.setOnClickListener(v -> {
                // The flag stays true, so the dialog returns on the next launch.
                dialog.dismiss();
                StartActivity.this.finish();
            });
        }else {
            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();

            // The Handler uses the current thread's looper, here the main thread from onCreate,
            // and runs SDKInit after 200 ms.
            new Handler().postDelayed(() -> {
                SDKInit();
            }, 200);
        }

    }


    /**
     * 功能：使用手机浏览器打开网页
     *
     * @param uri
     *            处理后的uri
     */
    public static void jumpUriToBrowser(Context context, String uri) {

        if (uri.startsWith("www.")) {
            uri = "http://" + uri;
        }

        // Only http and https addresses launch an ACTION_VIEW intent for the system to hand to a
        // matching app; anything else shows a short error toast.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(uri);
            intent.setData(content_url);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "网址错误", Toast.LENGTH_SHORT).show();
        }
    }
}
