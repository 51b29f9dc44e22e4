/*
 * Shows a PDF page in a WebView for the board ID and QR code passed as intent extras. onCreate
 * inflates the layout and calls initView, which wires the back button and then calls initBindData.
 * That reads the extras and, only when extras exist, loads the viewer URL through ShowWebView.
 * Orientation is checked once at creation to decide between full screen and hiding the title bar.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.utils.ShowWebView;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 查看pdf 文件
 */
public class ShowPDFActivity extends AutoLayoutActivity {
    private RelativeLayout img_back_showpdf;//返回
    private WebView wb_view;

    private String boardID="";
    private String Qrcode="";
    private RelativeLayout rlTitle;//title

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf_port);
        this.initView();
        // Portrait runs full screen but keeps the custom title bar with its back button; landscape
        // hides the title bar so the page gets the whole screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            rlTitle.setVisibility(View.GONE);
        }
    }

    private void initBindData() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            boardID=bundle.getString("boardID");
            Qrcode=bundle.getString("Qrcode");
            //获取pdf 文件
            getWebViewData();
        }
    }

    private void initView() {
        rlTitle= findViewById(R.id.rl_title);
        img_back_showpdf= findViewById(R.id.img_back_showpdf);
        wb_view=findViewById(R.id.wb_view);
        //直接返回上一页
        img_back_showpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.initBindData();
    }


    /*
    * 获取pdf 文件 网页展示
    * */
    private void getWebViewData(){
        // The board ID and QR code are appended as query parameters to a fixed viewer page.
        String url="https://einvoice.example/Elboard/Pdf/view.html?Qrcode="+Qrcode+"&&BoardID="+boardID;//正式地址
        Log.d("urlTag",url);
        ShowWebView.ShowWeb(url,wb_view);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
