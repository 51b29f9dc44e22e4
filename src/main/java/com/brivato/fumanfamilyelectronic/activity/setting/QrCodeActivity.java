/*
 * Draws a QR code for the code passed in the "stQRCode" extra, as a 160 by 160 bitmap, as soon as
 * the screen opens. Each pull-to-refresh waits 100 ms, appends an underscore and the current local
 * time to the same base code, redraws it, and ends the refresh itself. It makes no network
 * request, so a refresh only changes the encoded text.
 */
package com.brivato.fumanfamilyelectronic.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appdsn.pullrefreshlayout.PullRefreshLayout;
import com.brivato.fumanfamilyelectronic.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QrCodeActivity extends AutoLayoutActivity {

    private RelativeLayout imgBackQrcode;
    private PullRefreshLayout prFreshQrcode;
    private ImageView imgShowcodeQrcode;

    /**
     * The base code. It is never overwritten, so timestamps from earlier refreshes do not pile up.
     */
    private String stQrCode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initBindData();
        initView();
    }

    private void initBindData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
           stQrCode= bundle.getString("stQRCode");
        }
    }

    private void initView() {
        imgBackQrcode = findViewById(R.id.img_back_qrcode);
        prFreshQrcode = findViewById(R.id.pr_fresh_qrcode);
        imgShowcodeQrcode = findViewById(R.id.img_showcode_qrcode);
        prFreshQrcode.setHeaderPosition(2);
        prFreshQrcode.setRefreshEnable(true);
        prFreshQrcode.setLoadMoreEnable(false);
        prFreshQrcode.setOffsetRadio(2);
        prFreshQrcode.setStartRefreshDistance(10);
        initListener();
        // Called after the views are bound, because showQrcode writes into imgShowcodeQrcode.
        showQrcode(stQrCode);
    }
    private void initListener() {

        prFreshQrcode.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String stDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                        // For a base code "ABC", this gives "ABC_" followed by the fourteen digits
                        // of yyyyMMddHHmmss, so each refresh at a different second encodes
                        // different text.
                        String stQrCodeTime=stQrCode+"_"+stDate;
                        Log.d("stQrCodeTime","stQrCode="+stQrCode+";stQrCodeTime="+stQrCodeTime);
                        showQrcode(stQrCodeTime);
                        // The refresh is finished in the same runnable, right after the new bitmap
                        // is set.
                        prFreshQrcode.finishRefresh();
                    }
                },100);
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullRefreshLayout) {

            }
        });
        imgBackQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void showQrcode(String stQrCode) {
        // No logo bitmap is passed, so the plain code is drawn at the fixed 160 by 160 size.
        Bitmap mBitmap = CodeUtils.createImage(stQrCode, 160, 160, null);
        imgShowcodeQrcode.setImageBitmap(mBitmap);
    }
}
