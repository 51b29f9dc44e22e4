/*
 * Lets a user replace the phone number bound to an account: they enter the old number and a code
 * sent to it, then the new number and a code sent to it, and submit all four. Each number has an
 * area code, shown with a flag, that starts at 86 and can be replaced by what SCRActivity returns
 * through onActivityResult. The two code buttons call sendSMS, whose reply reaches getMSMHandle,
 * with tagTimeCount telling which button it answers. The bind button posts all four values, and
 * bindPhoneNumberHandle opens LoginActivity on success.
 */
package com.brivato.fumanfamilyelectronic.activity.bindphone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.SCRActivity;
import com.brivato.fumanfamilyelectronic.bean.BindPhoneNumbean;
import com.brivato.fumanfamilyelectronic.bean.SendMSMBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;
import com.brivato.fumanfamilyelectronic.utils.TimeCountUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.List;

//绑定手机号码
public class PhoneNumberVerificationActivity extends AutoLayoutActivity implements View.OnClickListener {
    private LinearLayout ll_root_bindphone;//根视图
    private RelativeLayout rl_back;//返回根视图
    private RelativeLayout llAdvertiseBoard;//广告视图
    private ImageView imgShowLogo;//显示图片
    private EditText etOldphonenum;//请输入旧手机号码
    private RelativeLayout llChoicecountryOld;//选择国家代码
    private TextView txtAreanumOld;//旧区域代码
    private EditText etOldverificationcode;//输入旧验证码
    private TextView txtTimecountOld;//旧验证码倒计时
    private EditText etNewphonenum;//请输入新手机号码
    private RelativeLayout llChoicecountryNew;//选择国家代码
    private TextView txtAreanumNew;//新手机区域代码
    private EditText etNewverificationcode;//输入新验证码
    private TextView txtTimecountNew;//新验证码倒计时
    private TextView txtBindnewphone;//绑定新手机
    /**
     * Sent before the new number with an "@" between them, so area 86 and number 12345 go out as
     * "86@12345".
     */
    private String stNewAreaNumber = "86";//国际区域代码
    /**
     * Used for the old number in all three requests: the old-code request, the new-code request
     * and the bind request.
     */
    private String stOldAreaNumber = "86";//旧国际区域代码
    private ImageView imgNationalflagOld;//旧国旗
    private ImageView imgNationalflagNew;//新国旗
    private String txt_area_old = "";//区域
    /**
     * Set from the picker's "imgURL" extra; an empty value leaves the current flag in place.
     */
    private String txt_imgURL_old = "";//图片地址
    private String txt_mobile_old = "";//旧电话号码
    private String txt_mobile_new = "";//新电话号码
    private String txt_area_new = "";//新区域
    private String txt_imgURL_new = "";//新图片地址
    /**
     * These four are refilled from the text fields at the start of every onClick, before the
     * branch runs.
     */
    private String putOldPhoneNumber = "";//旧手机号码
    private String putNewPhoneNumber = "";//新手机号码
    private String putOldVerificationNumber = "";//旧验证码
    private String putNewVerificationNumber = "";//新验证码
    /**
     * Holds the latest code-request reply list; getMSMHandle handles each entry in it.
     */
    private List<SendMSMBean> listMSM;//发送验证码
    private List<BindPhoneNumbean> bindPhoneNumbeans;
    private String showLogoURL = "";//显示图片地址
    /**
     * Replaced on each successful code request and built on the button whose request succeeded.
     */
    TimeCountUtils timeCountUtils;//倒计时工具类
    /**
     * Set just before each code request, and set back to that request's value when its reply
     * arrives.
     */
    private String tagTimeCount = "";//"0" 旧号码获取验证码，"1" 新号码获取验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verification);
        // initView must run first, because initData loads the logo into imgShowLogo, which
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras no logo is loaded; with extras, the "imageURL" string goes to ShowPicaso.
        if (bundle != null) {
            showLogoURL = bundle.getString("imageURL");
            ShowPicaso.showImage(PhoneNumberVerificationActivity.this, showLogoURL, imgShowLogo);

        }
    }

    private void initView() {
        //初始化控件
        ll_root_bindphone = findViewById(R.id.ll_root_bindphone);
        llAdvertiseBoard = findViewById(R.id.llAdvertiseBoard);//广告视图
        imgShowLogo = findViewById(R.id.img_show_logo);//显示logo
        etOldphonenum = findViewById(R.id.et_oldphonenum);//请输入旧手机号码
        llChoicecountryOld = findViewById(R.id.ll_choicecountry_old);//选择国家代码
        imgNationalflagOld = findViewById(R.id.img_nationalflag_old);
        txtAreanumOld = findViewById(R.id.txt_areanum_old);//区域代码
        etOldverificationcode = findViewById(R.id.et_oldverificationcode);//输入旧验证码
        txtTimecountOld = findViewById(R.id.txt_timecount_old);//旧验证码倒计时
        etNewphonenum = findViewById(R.id.et_newphonenum);//输入新手机号码
        llChoicecountryNew = findViewById(R.id.ll_choicecountry_new);//选择国家新代码
        imgNationalflagNew = findViewById(R.id.img_nationalflag_new);//新国旗
        txtAreanumNew = findViewById(R.id.txt_areanum_new);//新区域国际代码
        etNewverificationcode = findViewById(R.id.et_newverificationcode);
        txtTimecountNew = findViewById(R.id.txt_timecount_new);//新验证码倒计时
        txtBindnewphone = findViewById(R.id.txt_bindnewphone);//绑定新手机号码
        rl_back = findViewById(R.id.rl_back);//返回上一界面
        String china = "https://www.flagsource.example/ElBoard/flag/China.png";//默认中国
        // The same default flag goes into both flag views, matching the 86 area codes the fields
        // start with.
        ShowPicaso.showImageFlag(PhoneNumberVerificationActivity.this, china, imgNationalflagOld);
        ShowPicaso.showImageFlag(PhoneNumberVerificationActivity.this, china, imgNationalflagNew);
        txtAreanumOld.setText("+" + stOldAreaNumber);
        txtAreanumNew.setText("+" + stNewAreaNumber);
        initListener();
    }

    @Override
    public void onClick(View v) {
        // All four inputs are read before the switch, even for branches such as back that use none
        // of them.
        putOldPhoneNumber = etOldphonenum.getText().toString();
        putOldVerificationNumber = etOldverificationcode.getText().toString();
        putNewPhoneNumber = etNewphonenum.getText().toString();
        putNewVerificationNumber = etNewverificationcode.getText().toString();
        switch (v.getId()) {
            case R.id.ll_choicecountry_old://选择旧国家
                // Request code 6 marks the old-number picker and 5 the new-number one;
                // onActivityResult uses them to choose which row to update.
                startActivityForResult(new Intent(PhoneNumberVerificationActivity.this, SCRActivity.class), 6);
                break;
            case R.id.ll_choicecountry_new://选择新国家代码
                startActivityForResult(new Intent(PhoneNumberVerificationActivity.this, SCRActivity.class), 5);
                break;
            case R.id.txt_timecount_old://旧号码获取验证码
                // An empty old number only shows a toast; the button stays clickable and no
                // request is sent.
                if ("".equals(putOldPhoneNumber)) {
                    Toast.makeText(PhoneNumberVerificationActivity.this, "请输入旧手机号码，请输入", Toast.LENGTH_LONG).show();
                } else {
                    // The button stays disabled until getMSMHandle receives a result.
                    txtTimecountOld.setClickable(false);
                    txtTimecountOld.setText(getString(R.string.getinline));
                    // Set before sendSMS, which copies it into that request's reply callback.
                    tagTimeCount = "0";
                    // An empty second argument leaves NewMobile blank in the request.
                    sendSMS(stOldAreaNumber + "@" + putOldPhoneNumber, "");

                }
                break;
            case R.id.txt_timecount_new://新号码获取验证码
                if ("".equals(putNewPhoneNumber)) {
                    Toast.makeText(PhoneNumberVerificationActivity.this, "请输入新手机号码，请输入", Toast.LENGTH_LONG).show();
                } else {
                    txtTimecountNew.setClickable(false);
                    txtTimecountNew.setText(getString(R.string.getinline));
                    tagTimeCount = "1";
                    // The new-code request carries the old number as Mobile and the new number as
                    // NewMobile, each with its own area code.
                    sendSMS(stOldAreaNumber + "@" + putOldPhoneNumber, stNewAreaNumber + "@" + putNewPhoneNumber);/**新手机号码*/

                }
                break;
            case R.id.txt_bindnewphone://绑定新手机
                // The payload is built before the check below, but it is only sent when all four
                // fields are non-empty.
                HashMap map = new HashMap<>();
                map.put("method", "BindMobile_OldMobile");
                map.put("Lan", RequestCodeInfo.Lan);
                // Example: area 86, old 12345 with code 111, new 67890 with code 222 gives
                // [{"Mobile":"86@12345","MobileCode":"111","NewMobile":"86@67890","NewMobileCode":"222"}].
                String data = "[{\"Mobile\":\"" + stOldAreaNumber + "@" + putOldPhoneNumber + "\",\"MobileCode\":\"" + putOldVerificationNumber + "\",\"NewMobile\":\"" + stNewAreaNumber + "@" + putNewPhoneNumber + "\",\"NewMobileCode\":\"" + putNewVerificationNumber + "\"}]";
                map.put("Data", data);
                if (putNewPhoneNumber.length() > 0 && putNewVerificationNumber.length() > 0 && putOldPhoneNumber.length() > 0 && putOldVerificationNumber.length() > 0) {
                    GetDataHttps.getDatas(this, map, bindPhoneNumberHandle, RequeURLs.InterfaceAddressURL, BindPhoneNumbean.class);
                } else {
                    // Only the first missing field is reported, checked in the order old number,
                    // old code, new number, new code.
                    if ("".equals(putOldPhoneNumber)) {
                        Toast.makeText(PhoneNumberVerificationActivity.this, "请输入旧手机号码", Toast.LENGTH_LONG).show();
                    } else if ("".equals(putOldVerificationNumber)) {
                        Toast.makeText(PhoneNumberVerificationActivity.this, "请输入旧手机验证码", Toast.LENGTH_LONG).show();
                    } else if ("".equals(putNewPhoneNumber)) {
                        Toast.makeText(PhoneNumberVerificationActivity.this, "请输入新手机号码", Toast.LENGTH_LONG).show();
                    } else if ("".equals(putNewVerificationNumber)) {
                        Toast.makeText(PhoneNumberVerificationActivity.this, "请输入新手机验证码", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.rl_back://返回上一界面
                finish();
                break;
        }

    }

    //初始化监听器
    private void initListener() {
        // Each of the six views that onClick switches on is registered here; a view without a
        // listener never reaches onClick.
        llChoicecountryOld.setOnClickListener(this);
        llChoicecountryNew.setOnClickListener(this);
        txtTimecountOld.setOnClickListener(this);
        txtTimecountNew.setOnClickListener(this);
        txtBindnewphone.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the area codes and flags unchanged.
        if (resultCode == RESULT_OK) {//可以接收数据
            // Code 5 updates the new-number row and 6 the old-number row; both read the "mobile"
            // and "imgURL" extras.
            switch (requestCode) {
                case 5://新国家选择
                    stNewAreaNumber = data.getExtras().getString("mobile");//回传得到的区域代码 86
                    txt_imgURL_new = data.getExtras().getString("imgURL");
                    // The label shows the returned code with a leading plus, so a returned "44" is
                    // shown as "+44".
                    txtAreanumNew.setText("+" + stNewAreaNumber);
                    if (txt_imgURL_new.length() > 0) {
                        ShowPicaso.showImageFlag(PhoneNumberVerificationActivity.this, txt_imgURL_new, imgNationalflagNew);
                    }
                    break;
                case 6://旧国家选择
                    stOldAreaNumber = data.getExtras().getString("mobile");//回传得到的区域代码 86
                    txt_imgURL_old = data.getExtras().getString("imgURL");
                    txtAreanumOld.setText("+" + stOldAreaNumber);
                    if (txt_imgURL_old.length() > 0) {
                        ShowPicaso.showImageFlag(PhoneNumberVerificationActivity.this, txt_imgURL_old, imgNationalflagOld);
                    }
                    break;
            }
        }
    }


    //请求获取验证码
    private void sendSMS(String mobile, String newmobile) {
        // Posts a SendSMS request with Email empty, Type "1" and From "Android"; the reply goes to
        // a Handler made for this call.
        HashMap map = new HashMap<>();
        map.put("method", "SendSMS");
        map.put("Lan", RequestCodeInfo.Lan);
        String data = "[{\"Mobile\":\"" + mobile + "\",\"NewMobile\":\"" + newmobile + "\",\"Email\":\"\",\"Type\":\"1\",\"From\":\"Android\"}]";
        map.put("Data", data);
        // Copying the tag ties each reply to its own button. If the old button sets "0" and the
        // new button sets "1" before the first reply, that reply restores "0", so the old button
        // gets the TimeCountUtils.
        final String tag = tagTimeCount;
        GetDataHttps.settingDatas(this, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tagTimeCount = tag;
                // getMSMHandle is called directly on the same message rather than posted, so the
                // restored tag is still in place when it is read.
                getMSMHandle.handleMessage(msg);
            }
        }, RequeURLs.InterfaceAddressURL, SendMSMBean.class);
    }

    /**
     * Built as a field, so it uses the Looper of the thread that constructs the activity; sendSMS
     * calls it directly.
     */
    private Handler getMSMHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply with what == 1 is read; any other means the request failed.
            if (msg.what == 1) {
                listMSM = (List<SendMSMBean>) msg.obj;
                // A null or empty list changes nothing, so the tapped button stays unclickable
                // with its waiting text.
                if (listMSM != null && listMSM.size() > 0) {
                    // Each entry is handled in turn, so a list with several entries shows several
                    // toasts.
                    for (SendMSMBean sendMSMBean : listMSM) {
                        if (sendMSMBean.isSuccess() == true) {//成功
                            // tagTimeCount decides which countdown starts; it holds the value of
                            // the button whose request this reply answers.
                            if ("0".equals(tagTimeCount)) {
                                timeCountUtils = new TimeCountUtils(txtTimecountOld);
                                // The button becomes clickable again right after the
                                // TimeCountUtils is built for it.
                                txtTimecountOld.setClickable(true);

                            } else {//1
                                timeCountUtils = new TimeCountUtils(txtTimecountNew);
                                txtTimecountNew.setClickable(true);
                            }
                            // The server's message is shown on success as well as on failure.
                            Toast.makeText(PhoneNumberVerificationActivity.this, sendMSMBean.getErrorMsg(), Toast.LENGTH_LONG).show();
                        } else {//失败
                            txtTimecountOld.setClickable(true);
                            txtTimecountNew.setClickable(true);
                            txtTimecountOld.setText(R.string.getverificationnumber);
                            txtTimecountNew.setText(R.string.getverificationnumber);
                            Toast.makeText(PhoneNumberVerificationActivity.this, sendMSMBean.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else {//失败
                // A failed request resets both buttons, as a failure reply does.
                txtTimecountOld.setClickable(true);
                txtTimecountNew.setClickable(true);
                txtTimecountOld.setText(R.string.getverificationnumber);
                txtTimecountNew.setText(R.string.getverificationnumber);
            }
        }
    };
    //绑定手机号码
    private Handler bindPhoneNumberHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is read; any other message shows no toast and changes nothing.
            if (msg.what == 1) {//绑定手机号码
                bindPhoneNumbeans = (List<BindPhoneNumbean>) msg.obj;
                if (bindPhoneNumbeans != null && bindPhoneNumbeans.size() > 0) {
                    for (BindPhoneNumbean bindPhoneNumbean : bindPhoneNumbeans) {
                        // On success, LoginActivity is started after the toast; this activity is
                        // not finished here.
                        if (bindPhoneNumbean.isSuccess() == true) {//绑定手机号码成功
                            Toast.makeText(PhoneNumberVerificationActivity.this, bindPhoneNumbean.getErrorMsg(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(PhoneNumberVerificationActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {//绑定手机号码失败
                            // A failure only shows the server's message; the fields keep their
                            // input for another attempt.
                            Toast.makeText(PhoneNumberVerificationActivity.this, bindPhoneNumbean.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        }
    };

}
