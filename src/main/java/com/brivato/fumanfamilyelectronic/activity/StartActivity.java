/*
 * Splash screen that sets the app-wide language code from the device locale. After two seconds it
 * opens either the login screen or the electronic list, depending on a stored login flag, and
 * closes itself.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Locale;

public class StartActivity extends AutoLayoutActivity {
    /**
     * 延时时间后跳转到主界面，利用Handle的postDelayed方法
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private  String save="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        Log.d("locale",country);
        // Taiwan and Hong Kong locales get T; every other country, for example CN or US, gets S.
        // SCRActivity reads this value to choose its request language and cache key.
        if ("TW".equals(country) || "HK".equals(country)) {
            RequestCodeInfo.Lan="T";
        } else {
            RequestCodeInfo.Lan="S";
        }

        this.coplete();

    }

    private void coplete(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果没有登录过，跳转到登录页面；
                save= SpUtil.getString(StartActivity.this, "save");
                Intent intent=new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An empty or 0 save value means no stored login and leads to LoginActivity; any
                // other value opens ElectroniclistActivity.
                if("".equals(save)||"0".equals(save)){
                    intent.setClass(StartActivity.this, LoginActivity.class);
                }else{
                    intent.setClass(StartActivity.this, ElectroniclistActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash, so Back from the next screen does not return to
                // it.
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
    /**
     * 显示Toast
     * @param msg
     */
    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
