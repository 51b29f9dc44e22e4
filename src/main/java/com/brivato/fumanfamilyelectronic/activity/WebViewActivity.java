/*
 * Takes a URL from the stURL extra and hands it to whichever installed app handles ACTION_VIEW,
 * instead of loading it in its own WebView. The WebView here only matters for Back, which steps
 * through its history before closing the screen, while the title-bar button closes the screen
 * directly.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class WebViewActivity extends AutoLayoutActivity implements View.OnClickListener{
    private RelativeLayout img_back_bindmail;
    private WebView webView;

    private String stURL="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        this.initView();
        this.initBindData();
    }

    private void initBindData() {
        Bundle bundle=getIntent().getExtras();
        // Without extras, no URL is opened.
        if(bundle!=null){
            stURL=bundle.getString("stURL");
            getWeb(stURL);
        }
    }

    /*
   * 跳转至系统默认浏览器
   * */
    private void getWeb(String uriURL) {
        Uri uri = Uri.parse(uriURL);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        // resolveActivity returns null when no installed app can view the URI, so this check shows
        // the toast instead of letting startActivity throw ActivityNotFoundException.
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivity(intent);
        }else{
            Toast.makeText(this,"网址输入错误，请重新输入！",Toast.LENGTH_SHORT).show();
        }
    }
    /*
    * 重写WebView回退事件
    * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Back with no page to go back to finishes the activity; false is returned, so the event
        // still passes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    private void initView() {
        img_back_bindmail= findViewById(R.id.img_back_bindmail);
        webView=findViewById(R.id.wb_view);
        img_back_bindmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any other id falls through without
        // effect.
        switch (v.getId()){
            case R.id.img_back_bindmail:
                finish();
                break;
        }
    }
}
