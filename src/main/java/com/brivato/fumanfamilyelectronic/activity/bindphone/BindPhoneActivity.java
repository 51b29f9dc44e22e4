/*
 * Shows a rotating banner of product images passed in by the caller, and offers two ways on to a
 * phone-number change: verification by phone or by mail. initData reads the product rows from the
 * intent, copies their image paths into listImageURL and starts the banner. onPageSelected keeps
 * the current page in defutlPosition, which onClick reads to pick the image URL handed to the next
 * screen. Tapping a banner page opens that row's link in whatever app can view it.
 */
package com.brivato.fumanfamilyelectronic.activity.bindphone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.ProductShowbean;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: BindPhoneActivity.java
 *
 * 绑定手机号
 */

public class BindPhoneActivity extends AutoLayoutActivity implements View.OnClickListener, OnBannerListener, ViewPager.OnPageChangeListener {

    private RelativeLayout rl_back;

    private LayoutInflater inflater;

    private LinearLayout llAdvertiseBoard;

    /**
     * Rows received from the intent; banner page indexes are looked up here both for the next
     * screen's image and for a banner tap's link.
     */
    private List<ProductShowbean.RowsBean> rowsBeanList = new ArrayList<>();
    private List<String> listImageURL = new ArrayList<>();
    /**
     * Never filled, so the banner is given an empty title list.
     */
    private List<String> listTitles = new ArrayList<>();
    private Banner banner;
    /**
     * Last page index reported by onPageSelected; it is 0 until the banner first changes page.
     */
    private int defutlPosition = 0;

    private TextView tvVerificationphone;
    private TextView tvVerificationmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        // The order matters: views must exist before initData starts the banner, and before
        // initListener attaches clicks.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        tvVerificationphone.setOnClickListener(this);
        tvVerificationmail.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }

    private void initData() {
        // Without extras the banner is never configured or started and rowsBeanList stays empty,
        // so neither verify button navigates anywhere.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // 取出bundle中的数据 赋值banner
            rowsBeanList = (List<ProductShowbean.RowsBean>) bundle.getSerializable("rowsBeanList");
            for (ProductShowbean.RowsBean rowsBean : rowsBeanList) {
                listImageURL.add(rowsBean.getImgPath());
            }

            getBanner();
        }
    }

    private void getBanner() {
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置标题集合
        banner.setBannerTitles(listTitles);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        // Page changes feed onPageSelected, which keeps defutlPosition current for onClick.
        banner.setOnPageChangeListener(this);
        //banner设置方法全部调用完毕时最后调用
        banner.setImages(listImageURL).setOnBannerListener(this).start();
    }

    private void initView() {

        banner = findViewById(R.id.ll_banner);
        tvVerificationphone = findViewById(R.id.tv_verificationphone);
        tvVerificationmail = findViewById(R.id.tv_verificationmail);
        rl_back = findViewById(R.id.rl_back);
    }

    @Override
    public void onClick(View v) {
        // Picks the row after the current page: positions 0 to 4 get one added (page 2 gives 3),
        // and at 5 or beyond the current page is kept.
        int maxPosition = 5;
        int position = defutlPosition;
        if (position >= 0 && position < maxPosition) {
            position = position + 1;
        } else {
            position = defutlPosition;
        }

        String imageUrl = "";
        // An image can only be chosen when rows exist; otherwise imageUrl stays empty and the
        // verify cases skip navigation. With 3 rows on page 2, position 3 is out of range, so row
        // 2's own image is used.
        if (rowsBeanList.size() > 0 && rowsBeanList != null) {
            Log.d("positionInfo", "position=" + String.valueOf(position) + ";defutlPosition=" + defutlPosition);
            // 下一张超出范围时使用当前页的图片
            if (position >= rowsBeanList.size())
                imageUrl = rowsBeanList.get(defutlPosition).getImgPath();
            else
                imageUrl = rowsBeanList.get(position).getImgPath();
        }


        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // 验证手机
            case R.id.tv_verificationphone:
                if (imageUrl.length() != 0)
                    openActivity(PhoneNumberVerificationActivity.class, imageUrl);
                break;
            // 验证邮箱
            case R.id.tv_verificationmail:
                if (imageUrl.length() != 0)
                    openActivity(MailVerificationActivity.class, imageUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the chosen image URL to the target screen under the key imageURL, which
     * MailVerificationActivity reads to show its logo.
     */
    protected void openActivity(Class<?> pClass, String imageURL) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        intent.putExtras(bundle);
        intent.setClass(this, pClass);
        super.startActivity(intent);
    }

    @Override
    public void OnBannerClick(int position) {
        // The banner position indexes rowsBeanList, and the row's url is opened rather than its
        // image path.
        String bannerURL = rowsBeanList.get(position).getUrl();
        getWeb(bannerURL);
    }

    private void getWeb(String bannerURL) {
        Uri uri = Uri.parse(bannerURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the URI, so a toast is shown
        // instead of starting an activity that cannot be resolved.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(BindPhoneActivity.this, "网址输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("MyImageLoaderPosition", String.valueOf(position));
        defutlPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 创建图片加载类

    private class MyImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // FIT_XY stretches each image to fill the banner. The path is cast to String because
            // setImages was given listImageURL, a list of strings.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ShowPicaso.showImage(BindPhoneActivity.this, (String) path, imageView);
        }
    }
}
