/*
 * Runs a login screen where the user enters a phone number and an SMS code. The same screen shows
 * a carousel of promotional images and checks whether the app needs an update. onCreate finds the
 * views and wires the clicks, then starts the version check. Every server request goes through
 * GetDataHttps together with one of four Handlers: login, SMS, banner or version. Each Handler
 * acts only when msg.what is 1, casts obj to its bean type and updates views and fields.
 * txt_mobile holds the dialing code picked through SCRActivity, and both the SMS and login
 * requests send it joined to the typed number with "@". Banner data is cached in preferences under
 * a flag and three lists, so only a launch without the flag asks the server for it.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.activity.bindphone.BindPhoneActivity;
import com.brivato.fumanfamilyelectronic.bean.LogionVericationBean;
import com.brivato.fumanfamilyelectronic.bean.ProductShowbean;
import com.brivato.fumanfamilyelectronic.bean.SendMSMBean;
import com.brivato.fumanfamilyelectronic.bean.VersionBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.JumpMarketUtils;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.brivato.fumanfamilyelectronic.utils.TimeCountUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the Banner's click callback, so this is
 * passed to both of them.
 */
public class LoginActivity extends AutoLayoutActivity implements View.OnClickListener, OnBannerListener {
    private LayoutInflater inflater;
    private LinearLayout container;
    private Banner l_bannerVew;
    /**
     * Parallel to mlistImage: the title at index i belongs to image i. Titles filled from a server
     * reply are always empty strings.
     */
    private List<String> list_title;
    private List<String> mlistImage;
    private List<ProductShowbean> productShowbeans;
    private List<ProductShowbean.RowsBean> rowsBeanList;
    /**
     * The row beans behind the banner images. OnBannerClick uses the clicked position to index
     * into this list, and the bind-phone button passes it on to BindPhoneActivity.
     */
    private List<ProductShowbean.RowsBean> addRowsbean;
    private ImageView imgNationalflagLogion;

    private TextView txtAreanumLogion;
    private TextView txtUpdataLogion;
    private TextView txtTimecount;
    private RelativeLayout ll_choicecountry_login;

    private LinearLayout llChoicecountryLogin;

    /**
     * txt_area, txt_mobile and txt_imgURL are replaced by the extras of a country pick in
     * onActivityResult. Until then txt_mobile stays at the default code "86".
     */
    private String txt_area = "";
    private String txt_mobile = "86";
    private String txt_imgURL = "";
    private EditText etPutphonenumLogion;
    private EditText etPutverificationcodeLogion;
    private List<LogionVericationBean> listVerication;

    private TextView txtLogion;
    private TextView txtBundphonenumLogoin;
    private TextView txt_tiemcount;
    private String stPhonenumber = "";
    private String stVerificationCode = "";

    private List<SendMSMBean> listMSM;
    /**
     * Created with the countdown button each time an SMS send succeeds.
     */
    private TimeCountUtils timeCountUtils;
    private String tagBanner = "";

    private RelativeLayout rl_submint_version;

    private RelativeLayout rl_version_up;

    private TextView txt_versionup;

    /**
     * Filled on the version worker thread and then read inside the UI-thread runnable that sends
     * the request.
     */
    private String versionName = "";
    private String Ver = Build.VERSION.RELEASE;
    private String versionEquipment = "android";
    private String PackageName = "com.brivato.fumanfamilyelectronic";
    /**
     * Used only by the version check. The SMS, login and banner requests each build a local map of
     * the same name.
     */
    private HashMap<String, String> parms = new HashMap<>();
    /**
     * appURL is set by versionHandle from the server reply and read when the user is sent to the
     * market, either from the bar or from the dialog.
     */
    private String versionURL = "";
    private String appURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must run before initListener, because the listeners are attached to the views
        // it looks up.
        initViews();
        initListener();
        versionEquipmentControl();
    }

    private void versionEquipmentControl() {
        // Reads the installed version name and fills parms on a new thread. The request itself is
        // then posted to the UI thread.
        new Thread(new VersionRunnable()).start();
    }

    private class VersionRunnable implements Runnable {

        @Override
        public void run() {
            versionName = JumpMarketUtils.versionName(LoginActivity.this);
            versionURL = RequeURLs.versionURL;
            parms.put("method", "CheckVersion");
            // The version sent is the value returned by JumpMarketUtils.versionName, together with
            // the fixed platform "android" and this app's package name.
            parms.put("Data", "{\"Ver\":\"" + versionName + "\",\"Platform\":\"" + versionEquipment + "\",\"PackageName\":\"" + PackageName + "\"}");
            // versionHandle was created while the activity was being constructed on the main
            // thread, so its replies are handled there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetDataHttps.versionUP(LoginActivity.this, parms, versionHandle, versionURL, VersionBean.class);
                    Log.d("pams", "versionURL=" + versionURL + ";pams=" + parms.toString());
                }
            });

        }
    }

    /**
     * rl_submint_version is not registered here. It becomes clickable only when versionHandle sees
     * update type "1".
     */
    private void initListener() {
        txt_tiemcount.setOnClickListener(this);
        ll_choicecountry_login.setOnClickListener(this);
        txtLogion.setOnClickListener(this);
        txtBundphonenumLogoin.setOnClickListener(this);
    }

    private void initViews() {
        rl_version_up = findViewById(R.id.rl_version_up);
        rl_submint_version = findViewById(R.id.rl_submint_version);
        txt_versionup = findViewById(R.id.txt_versionup);

        container = findViewById(R.id.container);
        l_bannerVew = findViewById(R.id.banner);
        etPutphonenumLogion = findViewById(R.id.et_putphonenum_logion);// 输入手机号码
        imgNationalflagLogion = findViewById(R.id.img_nationalflag_logion);// 国旗
        txtAreanumLogion = findViewById(R.id.txt_areanum_logion);// 国家区号
        etPutverificationcodeLogion = findViewById(R.id.et_putverificationcode_logion);// 输入验证码
        txtLogion = findViewById(R.id.txt_logion);// 登录
        txtBundphonenumLogoin = findViewById(R.id.txt_bundphonenum_logoin);// 点击绑定手机
        txt_tiemcount = findViewById(R.id.txt_timecount);
        ll_choicecountry_login = findViewById(R.id.ll_choicecountry_login);
        // The area label shows "+86" until the user picks another country.
        txt_mobile = "86";
        txtAreanumLogion.setText("+" + txt_mobile);

        // The lists must exist before showListImages runs, since that method either clears and
        // replaces them or leaves them for imageHandle to fill.
        productShowbeans = new ArrayList<>();
        rowsBeanList = new ArrayList<>();
        mlistImage = new ArrayList<>();
        list_title = new ArrayList<>();
        addRowsbean = new ArrayList<>();
        showListImages();// 显示图片
        ShowPicaso.showImageFlag(LoginActivity.this, "https://assets.example/ElBoard/flag/China.png", imgNationalflagLogion);
    }

    private void showListImages() {
        // A non-empty flag means an earlier server reply stored banner images. In that case the
        // three lists are read back from preferences and the banner is built without a request.
        // Otherwise a ProductShow request is sent, and imageHandle builds the banner when the
        // reply arrives.
        tagBanner = SpUtil.getString(LoginActivity.this, "tagBanner");
        if (!"".equals(tagBanner) && tagBanner.length() != 0) {
            mlistImage.clear();
            list_title.clear();
            addRowsbean.clear();
            Log.d("shuju", "1");
            // The lists are replaced by the objects SpUtil returns, so the clear calls above only
            // empty the lists that are dropped.
            mlistImage = SpUtil.getList(LoginActivity.this, "listBannerImage");
            list_title = SpUtil.getList(LoginActivity.this, "listBannerTitle");
            addRowsbean = SpUtil.getList(LoginActivity.this, "addRowsbean");
            getBanner();
        } else {
            Log.d("shuju", "0");
            HashMap<String, String> parms = new HashMap<>();
            parms.put("method", "ProductShow");
            parms.put("Lan", RequestCodeInfo.Lan);
            GetDataHttps.settingDatas(LoginActivity.this, parms, imageHandle, RequeURLs.InterfaceAddressURL, ProductShowbean.class);
            Log.d("webParm", parms.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. rl_submint_version reaches this method only after versionHandle
        // registers it.
        switch (v.getId()) {
            case R.id.rl_submint_version:// 版本更新
                JumpMarketUtils.toMarket(LoginActivity.this, appURL);
                break;
            case R.id.ll_choicecountry_login://choosecountry
                // Request code 2 is also used for ElectroniclistActivity in logionHandle.
                // onActivityResult reads area, mobile and imgURL for any OK result that carries
                // code 2.
                startActivityForResult(new Intent(LoginActivity.this, SCRActivity.class), 2);
                break;
            case R.id.txt_bundphonenum_logoin:
                // The bind screen opens only once banner rows are loaded. With none loaded, the
                // tap does nothing.
                if (addRowsbean.size() != 0 && addRowsbean != null) {
                    Intent binditent = new Intent();
                    Bundle bindbundle = new Bundle();
                    bindbundle.putSerializable("rowsBeanList", (Serializable) addRowsbean);
                    binditent.putExtras(bindbundle);
                    binditent.setClass(LoginActivity.this, BindPhoneActivity.class);
                    startActivity(binditent);
                }
                break;
            case R.id.txt_logion://登录
                stPhonenumber = etPutphonenumLogion.getText().toString();
                stVerificationCode = etPutverificationcodeLogion.getText().toString();
                if ("".equals(stPhonenumber)) {
                    Toast.makeText(LoginActivity.this, "手机号码不能为空，请输入", Toast.LENGTH_LONG).show();
                } else if ("".equals(stVerificationCode)) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空，请输入", Toast.LENGTH_LONG).show();
                } else {
                    // The button shows an in-progress label. logionHandle puts the normal label
                    // back when a result fails or the reply list is empty.
                    txtLogion.setText("登录...");
                    HashMap<String, String> parms = new HashMap<String, String>();
                    parms.put("method", "Login");
                    parms.put("Lan", RequestCodeInfo.Lan);
                    // Data is a JSON array holding one object. For example, code 86 and number
                    // 12345 with code 6789 give Mobile "86@12345" and MobileCode "6789". The
                    // values are joined into the string as they are typed.
                    parms.put("Data", "[{\"Mobile\":\"" + txt_mobile + "@" + stPhonenumber + "\",\"MobileCode\":\"" + stVerificationCode + "\"}]");
                    GetDataHttps.settingDatas(LoginActivity.this, parms, logionHandle, RequeURLs.InterfaceAddressURL, LogionVericationBean.class);
                    Log.d("登录", parms.toString());
                }
                break;
            case R.id.txt_timecount://获取验证码
                String stMS = etPutphonenumLogion.getText().toString();
                if ("".equals(stMS)) {
                    Toast.makeText(LoginActivity.this, "手机号码不能为空，请输入", Toast.LENGTH_LONG).show();
                } else {
                    // The button stays unclickable until getMSMHandle handles the reply, so a
                    // second tap cannot send a second SMS request.
                    txt_tiemcount.setClickable(false);
                    txt_tiemcount.setText(getString(R.string.getinline));
                    HashMap<String, String> parms = new HashMap<String, String>();
                    parms.put("method", "SendSMS");
                    parms.put("Lan", RequestCodeInfo.Lan);
                    // Uses the same "code@number" form as login, with Type "1", From "Android",
                    // and NewMobile and Email left empty.
                    parms.put("Data", "[{\"Mobile\":\"" + txt_mobile + "@" + stMS + "\",\"NewMobile\":\"\",\"Email\":\"\",\"Type\":\"1\",\"From\":\"Android\"}]");
                    GetDataHttps.settingDatas(LoginActivity.this, parms, getMSMHandle, RequeURLs.InterfaceAddressURL, SendMSMBean.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loops over every result in the reply. Each success stores "save" as "1" and starts
     * ElectroniclistActivity with that result's rows. Each failure shows the server's error and
     * restores the button label.
     */
    private Handler logionHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                listVerication = (List<LogionVericationBean>) msg.obj;
                if (listVerication != null && listVerication.size() > 0) {
                    for (LogionVericationBean result : listVerication) {
                        if (result.isSuccess()) {
                            SpUtil.putString(LoginActivity.this, "save", "1");
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putSerializable("LogionVericationBean", (Serializable) result.getRows());
                            intent.putExtras(b);
                            intent.setClass(LoginActivity.this, ElectroniclistActivity.class);
                            // FLAG_ACTIVITY_NO_USER_ACTION stops the launch from counting as a
                            // user action, so onUserLeaveHint is not called on this activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivityForResult(intent, 2);
                        } else {
                            Toast.makeText(LoginActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                            txtLogion.setText("登录");
                        }
                    }
                } else {
                    txtLogion.setText("登录");
                }
            }
        }
    };
    /**
     * On a successful send the countdown helper takes over the button. On a failed result the
     * button is reset to its request label and the server's error is shown.
     */
    private Handler getMSMHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                listMSM = (List<SendMSMBean>) msg.obj;
                if (listMSM != null && listMSM.size() > 0) {
                    for (SendMSMBean msmResult : listMSM) {
                        if (msmResult.isSuccess()) {
                            timeCountUtils = new TimeCountUtils(txt_tiemcount);
                            txt_tiemcount.setClickable(true);
                        } else {
                            txt_tiemcount.setClickable(true);
                            txt_tiemcount.setText(R.string.getverificationnumber);
                            Toast.makeText(LoginActivity.this, msmResult.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // A failed request lets the button ask again.
                txt_tiemcount.setClickable(true);
                txt_tiemcount.setText(R.string.getverificationnumber);
            }
        }
    };
    /**
     * Rebuilds the banner from a ProductShow reply. Each successful result's rows become both
     * rowsBeanList and addRowsbean, which are the same list object. Every row adds its image path
     * plus an empty title. For example, rows with three image paths give three URLs and three
     * empty titles.
     */
    private Handler imageHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mlistImage.clear();
                list_title.clear();
                productShowbeans.clear();
                productShowbeans = (List<ProductShowbean>) msg.obj;
                String imageURL = "";
                String imageTitle = "";
                // When obj is null or empty, nothing is stored and no banner is built, so the next
                // launch asks the server again.
                if (productShowbeans != null && productShowbeans.size() > 0) {
                    for (ProductShowbean result : productShowbeans) {
                        if (result.isSuccess()) {
                            rowsBeanList = result.getRows();
                            addRowsbean = rowsBeanList;
                            for (ProductShowbean.RowsBean rowsResult : rowsBeanList) {
                                imageURL = rowsResult.getImgPath();
                                imageTitle = "";
                                mlistImage.add(imageURL);
                                list_title.add(imageTitle);
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The flag is written along with the three lists, so later launches read the
                    // banner from preferences instead of asking the server again; with no image
                    // loaded it stays empty, so the next launch asks again.
                    tagBanner = mlistImage.isEmpty() ? "" : "0";
                    Log.d("mlistImage", mlistImage.toString());
                    SpUtil.putList(LoginActivity.this, "listBannerImage", mlistImage);
                    SpUtil.putList(LoginActivity.this, "listBannerTitle", list_title);
                    SpUtil.putString(LoginActivity.this, "tagBanner", tagBanner);
                    // Stores the row beans so that a later launch from the cache can still handle
                    // banner clicks and the bind screen.
                    SpUtil.putList(LoginActivity.this, "addRowsbean", addRowsbean);
                    getBanner();
                }
            }
        }
    };

    /**
     * Start as empty beans and are replaced only when a version reply arrives.
     */
    private VersionBean versionBean = new VersionBean();
    private VersionBean.ListBean listBeans = new VersionBean.ListBean();
    private Handler versionHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                versionBean = (VersionBean) msg.obj;
                // The status comes back as a string, so it is compared with "true" rather than
                // read as a boolean.
                if (versionBean != null && versionBean.getResultstatus().equals("true")) {
                    listBeans = versionBean.getList();
                    txt_versionup.setText(listBeans.getTips());
                    appURL = listBeans.getDownUrl();
                    Log.d("appURL", appURL);
                    // Update type "0" hides the bar. Type "1" shows the bar and makes it open the
                    // market. Any other value hides the bar and shows a dialog that cannot be
                    // cancelled, whose only button opens the market at appURL.
                    if ("0".equals(listBeans.getUpdateType())) {
                        rl_version_up.setVisibility(View.GONE);
                    } else if ("1".equals(listBeans.getUpdateType())) {
                        rl_version_up.setVisibility(View.VISIBLE);
                        rl_submint_version.setOnClickListener(LoginActivity.this);
                    } else {
                        rl_version_up.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage(listBeans.getTips())
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        JumpMarketUtils.toMarket(LoginActivity.this, appURL);
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            }
        }
    };

    /**
     * Only RESULT_OK results are read. A null mobile or imgURL extra leaves the current code or
     * flag in place, although txt_area and txt_imgURL are still overwritten.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    txt_area = data.getExtras().getString("area");
                    txt_mobile = data.getExtras().getString("mobile");
                    txt_imgURL = data.getExtras().getString("imgURL");
                    if (txt_mobile != null) {
                        txtAreanumLogion.setText("+" + txt_mobile);
                    }
                    if (txt_imgURL != null) {
                        ShowPicaso.showImageFlag(LoginActivity.this, txt_imgURL, imgNationalflagLogion);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //广      告
    @Override
    public void OnBannerClick(int position) {
        // The position is used as an index into addRowsbean, which holds the rows in the same
        // order as the banner images.
        if (addRowsbean.size() > 0 && addRowsbean != null) {
            getWeb(addRowsbean.get(position).getUrl());
        }
    }

    /**
     * resolveActivity returns null when no installed app can handle ACTION_VIEW for the URI. In
     * that case a toast is shown instead of starting an activity.
     */
    private void getWeb(String web) {
        Log.d("webShowURL", web);
        Uri uri = Uri.parse(web);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(LoginActivity.this, "网址输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called both from the cached path and after a server reply. start() is called last, after the
     * images, titles, loader and listener are all set.
     */
    private void getBanner() {
        l_bannerVew.setBannerStyle(1);// 设置Banner样式
        l_bannerVew.setImageLoader(new MyImageLoader());// 设置图片加载器
        l_bannerVew.setBannerAnimation(Transformer.Default);// 设置Banner动画效果
        // Each slide stays on screen for 3000 ms.
        l_bannerVew.setDelayTime(3000);// 设置轮播时间
        l_bannerVew.setBannerTitles(list_title);// 设置轮播要显示的标题
        l_bannerVew.isAutoPlay(true);// 设置自动轮播
        l_bannerVew.setIndicatorGravity(6);// 设置指示器的位置
        l_bannerVew.setImages(mlistImage).setOnBannerListener(LoginActivity.this).start();// 设置图片集合
    }

    /**
     * Every entry in mlistImage is a URL string, so path is cast to String. FIT_XY stretches each
     * image to fill its view.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ShowPicaso.showImage(LoginActivity.this, (String) path, imageView);
        }
    }

    /**
     * Opens the home screen, then ends this app's process.
     */
    public void exitProgrames() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        // 添加分类:设备的主页
        home.addCategory(Intent.CATEGORY_HOME);
        // 为Intent设置Flag
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back shows a confirmation dialog instead of leaving the screen, and returning
        // true consumes the key. The negative button has no listener, so it only closes the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("").setMessage(R.string.logout)
                    .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出程序
                            exitProgrames();
                        }
                    }).setNegativeButton(R.string.logout_no, null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
