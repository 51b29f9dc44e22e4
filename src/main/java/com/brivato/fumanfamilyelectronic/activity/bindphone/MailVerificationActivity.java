/*
 * Lets a user move their account to a new phone number by proving the old number with a mail code
 * and the new number with an SMS code. The two code buttons call sendSMS with different Type
 * values. Each reply is routed through getMSMHandle, which uses tagCount to decide which button to
 * pass to TimeCountUtils. The bind button posts all five fields in one BindMobile_Email request,
 * answered by verificationMailHandle, which opens LoginActivity on success. Country pickers return
 * area codes through onActivityResult, and these replace the prefixes used in every later request.
 */
package com.brivato.fumanfamilyelectronic.activity.bindphone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.activity.SCRActivity;
import com.brivato.fumanfamilyelectronic.bean.BindMailVerificationBean;
import com.brivato.fumanfamilyelectronic.bean.SendMSMBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;
import com.brivato.fumanfamilyelectronic.utils.TimeCountUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileName: MailVerificationActivity.java
 *
 * 邮箱验证
 */
public class MailVerificationActivity extends AutoLayoutActivity implements View.OnClickListener {

    private RelativeLayout llAdvertiseBoard;
    private RelativeLayout rlBack;
    private ImageView imgShowLogo;
    private EditText etPutphonenumMail;
    private RelativeLayout llChoicecountryMail;
    private ImageView imgNationalflagMail;
    private TextView txtAreanumMail;
    private EditText etPutmailMail;
    private EditText etVerificationBindmail;
    private TextView txtTimecountMail;
    private EditText etNewphonenumMail;
    private RelativeLayout llChoicecountryNewmail;
    private ImageView imgNationalflagNewmail;
    private TextView txtAreanumNewmail;
    private EditText etNewverificationcodeMail;
    private TextView txtTimecountNewmail;
    private TextView txtBindnewphone;

    /**
     * Area codes sent before the @ in each mobile value; both start as 86 and are replaced by the
     * country picker results.
     */
    private String stNewAreaNumber = "86", stOldAreaNumber = "86";
    private Intent intent;
    private String txt_area_old = "", txt_imgURL_old = "", txt_mobile_old = "";
    private String txt_mobile_new = "", txt_area_new = "", txt_imgURL_new = "";
    private List<SendMSMBean> listMSM;
    private List<BindMailVerificationBean> beanList;

    /**
     * Copies of the five input fields, refreshed at the start of every click so each check and
     * request uses the current text.
     */
    private String etOldPhoneNumber = "", etBindMailNumber = "", etNewPhoneNumber = "", etVerificationMailNumber = "", etVerificationPhoneNumber = "";
    private TimeCountUtils timeCountUtils;
    private String showLogoURL = "";
    /**
     * "0" means the mail-code request is pending, and "1" means the new-phone request is pending.
     * getMSMHandle reads this value to decide which button starts the countdown; each reply sets
     * it back to the value of the request it answers.
     */
    private String tagCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_verification);

        initView();
        initData();
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // The image URL passed in by BindPhoneActivity.openActivity is shown as this page's
            // logo.
            showLogoURL = bundle.getString("imageURL");
            ShowPicaso.showImage(this, showLogoURL, imgShowLogo);

        }

    }

    private void initView() {

        llAdvertiseBoard = findViewById(R.id.llAdvertiseBoard);
        imgShowLogo = findViewById(R.id.img_show_logo);
        rlBack = findViewById(R.id.rl_back);
        etPutphonenumMail = findViewById(R.id.et_putphonenum_mail);
        llChoicecountryMail = findViewById(R.id.ll_choicecountry_mail);
        imgNationalflagMail = findViewById(R.id.img_nationalflag_mail);
        txtAreanumMail = findViewById(R.id.txt_areanum_mail);
        etPutmailMail = findViewById(R.id.et_putmail_mail);
        etVerificationBindmail = findViewById(R.id.et_verification_bindmail);
        txtTimecountMail = findViewById(R.id.txt_timecount_mail);
        etNewphonenumMail = findViewById(R.id.et_newphonenum_mail);
        llChoicecountryNewmail = findViewById(R.id.ll_choicecountry_newmail);
        imgNationalflagNewmail = findViewById(R.id.img_nationalflag_newmail);
        txtAreanumNewmail = findViewById(R.id.txt_areanum_newmail);
        etNewverificationcodeMail = findViewById(R.id.et_newverificationcode_mail);
        txtTimecountNewmail = findViewById(R.id.txt_timecount_newmail);
        txtBindnewphone = findViewById(R.id.txt_bindnewphone);

        // 设置默认国家
        ShowPicaso.showImageFlag(this, "https://board.example/ElBoard/flag/China.png", imgNationalflagMail);
        ShowPicaso.showImageFlag(this, "https://board.example/ElBoard/flag/China.png", imgNationalflagNewmail);

        // Labels show the default codes with a plus sign, e.g. +86, until a country is picked.
        txtAreanumMail.setText("+" + stOldAreaNumber);
        txtAreanumNewmail.setText("+" + stNewAreaNumber);

        // Listeners are attached here, inside initView, so they exist before initData loads the
        // logo.
        initListener();

    }

    private void initListener() {

        rlBack.setOnClickListener(this);
        llChoicecountryMail.setOnClickListener(this);

        txtTimecountMail.setOnClickListener(this);
        llChoicecountryNewmail.setOnClickListener(this);
        txtTimecountNewmail.setOnClickListener(this);
        txtBindnewphone.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        etOldPhoneNumber = etPutphonenumMail.getText().toString();
        etBindMailNumber = etPutmailMail.getText().toString();
        etNewPhoneNumber = etNewphonenumMail.getText().toString();
        etVerificationMailNumber = etVerificationBindmail.getText().toString();
        etVerificationPhoneNumber = etNewverificationcodeMail.getText().toString();

        switch (v.getId()) {

            // 返回
            case R.id.rl_back:
                finish();
                break;

            case R.id.ll_choicecountry_mail:

                // Request code 8 marks a pick for the old number and 7 one for the new number;
                // onActivityResult uses it to choose which prefix and flag to update.
                startActivityForResult(new Intent(MailVerificationActivity.this, SCRActivity.class), 8);

                break;

            case R.id.ll_choicecountry_newmail:

                startActivityForResult(new Intent(MailVerificationActivity.this, SCRActivity.class), 7);

                break;

            // 绑定新手机号
            case R.id.txt_bindnewphone:

                Map<String, String> mapStringBindMobileEmail = new HashMap<>();
                mapStringBindMobileEmail.put("method", "BindMobile_Email");
                mapStringBindMobileEmail.put("Lan", RequestCodeInfo.Lan);
                StringBuilder stringBuilderData = new StringBuilder();
                stringBuilderData.append("[");
                stringBuilderData.append("{");
                // Each mobile is sent as area code, @, number; area 86 with number 123 gives
                // 86@123. Every value passes through escapeJson, so a quote or backslash typed by
                // the user cannot end the JSON string early.
                stringBuilderData.append("\"Mobile\":\"" + escapeJson(stOldAreaNumber + "@" + etOldPhoneNumber) + "\",");
                stringBuilderData.append("\"Email\":\"" + escapeJson(etBindMailNumber) + "\",");

                stringBuilderData.append("\"EmailCode\":\"" + escapeJson(etVerificationMailNumber) + "\",");

                stringBuilderData.append("\"NewMobile\":\"" + escapeJson(stNewAreaNumber + "@" + etNewPhoneNumber) + "\",");
                stringBuilderData.append("\"NewMobileCode\":\"" + escapeJson(etVerificationPhoneNumber) + "\"");
                stringBuilderData.append("}");
                stringBuilderData.append("]");
                mapStringBindMobileEmail.put("Data", stringBuilderData.toString());

                // The request is sent only when all five fields are non-empty. Otherwise a toast
                // names the first empty field, checked in the order old phone, mail, mail code,
                // new phone, new phone code.
                if (etOldPhoneNumber.length() > 0 && etBindMailNumber.length() > 0 && etVerificationMailNumber.length() > 0 && etNewPhoneNumber.length() > 0 && etVerificationPhoneNumber.length() > 0) {
                    GetDataHttps.getDatas(MailVerificationActivity.this, mapStringBindMobileEmail, verificationMailHandle, RequeURLs.InterfaceAddressURL, BindMailVerificationBean.class);
                } else {
                    if ("".equals(etOldPhoneNumber))
                        Toast.makeText(MailVerificationActivity.this, "请输入您的旧手机号码", Toast.LENGTH_LONG).show();
                    else if ("".equals(etBindMailNumber))
                        Toast.makeText(MailVerificationActivity.this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
                    else if ("".equals(etVerificationMailNumber))
                        Toast.makeText(MailVerificationActivity.this, "请输入您的邮箱验证码", Toast.LENGTH_LONG).show();
                    else if ("".equals(etNewPhoneNumber))
                        Toast.makeText(MailVerificationActivity.this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
                    else if ("".equals(etVerificationPhoneNumber))
                        Toast.makeText(MailVerificationActivity.this, "请输入您的手机验证码", Toast.LENGTH_LONG).show();
                }

                break;


            // 获取邮箱验证码
            case R.id.txt_timecount_mail:

                if ("".equals(etOldPhoneNumber))
                    Toast.makeText(MailVerificationActivity.this, "请输入您的旧手机号码", Toast.LENGTH_LONG).show();
                else if ("".equals(etBindMailNumber))
                    Toast.makeText(MailVerificationActivity.this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
                else {
                    // The button is disabled until getMSMHandle answers.
                    txtTimecountMail.setClickable(false);
                    txtTimecountMail.setText(getString(R.string.getinline));
                    // Set before sendSMS, which captures tagCount at the moment the request goes
                    // out.
                    tagCount = "0";
                    // Type 2 requests the mail code, sending the old mobile and the mail address;
                    // the new prefix and number are passed empty, so NewMobile becomes an empty
                    // string.
                    sendSMS(stOldAreaNumber + "@", etOldPhoneNumber, "", "", etBindMailNumber, "2");
                }
                break;

            // 获取新手机的验证码
            case R.id.txt_timecount_newmail:


                if ("".equals(etNewPhoneNumber))
                    Toast.makeText(MailVerificationActivity.this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
                else {
                    txtTimecountNewmail.setClickable(false);
                    txtTimecountNewmail.setText(getString(R.string.getinline));
                    tagCount = "1";
                    // Type 1 requests the SMS code for the new number. The old mobile is sent too,
                    // with its prefix even when the old number field is empty, and Email is left
                    // empty.
                    sendSMS(stOldAreaNumber + "@", etOldPhoneNumber, stNewAreaNumber + "@", etNewPhoneNumber, "", "1");
                }
                break;


        }
    }

    // 转义JSON字符串值中的反斜杠和引号
    private static String escapeJson(String value) {
        // A null value is passed back as null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would itself be doubled. Input a"b becomes a\"b, and a\b becomes
        // a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Inside this method stNewAreaNumber is the parameter, not the field; callers pass the prefix
     * already joined with @, or an empty string.
     */
    private void sendSMS(String oldMobileAreaCode, String oldMobileNumber, String stNewAreaNumber, String newMobileNumber, String etGetCodeMail, String typeNumber) {

        // 获取验证码
        Map<String, String> mapStringSendSMS = new HashMap<>();
        mapStringSendSMS.put("method", "SendSMS");
        mapStringSendSMS.put("Lan", RequestCodeInfo.Lan);
        StringBuilder stringBuilderData = new StringBuilder();
        stringBuilderData.append("[");
        stringBuilderData.append("{");
        //手机
        stringBuilderData.append("\"Mobile\":\"" + escapeJson(oldMobileAreaCode + oldMobileNumber) + "\",");
        //新手机
        stringBuilderData.append("\"NewMobile\":\"" + escapeJson(stNewAreaNumber + newMobileNumber) + "\",");
        //邮箱
        stringBuilderData.append("\"Email\":\"" + escapeJson(etGetCodeMail) + "\",");
        //分类
        stringBuilderData.append("\"Type\":\"" + escapeJson(typeNumber) + "\",");
        stringBuilderData.append("\"From\":\"Android\"");
        stringBuilderData.append("}");
        stringBuilderData.append("]");
        mapStringSendSMS.put("Data", stringBuilderData.toString());
        // Snapshot of tagCount at send time. If the user taps the other code button before this
        // reply arrives, tagCount will have changed; restoring the snapshot in the wrapper lets
        // the reply unlock and count down the button that sent the request.
        final String tag = tagCount;
        GetDataHttps.settingDatas(MailVerificationActivity.this, mapStringSendSMS, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                tagCount = tag;
                getMSMHandle.handleMessage(msg);
            }
        }, RequeURLs.InterfaceAddressURL, SendMSMBean.class);

    }

    /*获取验证handler*/
    private Handler getMSMHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply with what == 1 is read; any other means the request failed.
            if (msg.what == 1) {

                // The reply holds a list of SendMSMBean, and each entry is acted on in turn.
                listMSM = (List<SendMSMBean>) msg.obj;

                if (listMSM.size() > 0 && listMSM != null) {
                    for (SendMSMBean sendMSMBean : listMSM) {
                        if (sendMSMBean.isSuccess()) {
                            // On success the button matching tagCount is passed to a new
                            // TimeCountUtils and made clickable again.
                            if ("0".equals(tagCount)) {
                                timeCountUtils = new TimeCountUtils(txtTimecountMail);
                                txtTimecountMail.setClickable(true);
                            } else {
                                timeCountUtils = new TimeCountUtils(txtTimecountNewmail);
                                txtTimecountNewmail.setClickable(true);
                            }

                        } else {
                            // A failed entry re-enables both buttons and resets their label,
                            // because the handler cannot tell from the reply alone which one was
                            // waiting; the server's error message is then shown.
                            txtTimecountMail.setClickable(true);
                            txtTimecountNewmail.setClickable(true);
                            txtTimecountMail.setText(R.string.getverificationnumber);
                            txtTimecountNewmail.setText(R.string.getverificationnumber);
                            Toast.makeText(MailVerificationActivity.this, sendMSMBean.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                }

            } else {
                // A failed request resets both buttons, as a failure reply does.
                txtTimecountMail.setClickable(true);
                txtTimecountNewmail.setClickable(true);
                txtTimecountMail.setText(R.string.getverificationnumber);
                txtTimecountNewmail.setText(R.string.getverificationnumber);
            }

        }
    };


    /*验证手机验证码与邮箱验证码handler*/
    private Handler verificationMailHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies with any what other than 1 are ignored here, leaving the form as it was.
            if (msg.what == 1) {

                beanList = (List<BindMailVerificationBean>) msg.obj;

                if (beanList.size() > 0 && beanList != null) {
                    for (BindMailVerificationBean result : beanList) {
                        if (result.isSuccess()) {
                            // On success LoginActivity is opened and the server message is shown;
                            // this activity is not finished here, so it stays on the back stack.
                            startActivity(new Intent(MailVerificationActivity.this, LoginActivity.class));
                            Toast.makeText(MailVerificationActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(MailVerificationActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                }

            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing, since only RESULT_OK is read.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // 选择国家
                case 8:

                    Bundle extras = data.getExtras();

                    txt_imgURL_old = extras.getString("imgURL");
                    // The returned mobile value becomes the old number's prefix in later requests
                    // and is shown as +code.
                    stOldAreaNumber = extras.getString("mobile");
                    txtAreanumMail.setText("+" + stOldAreaNumber);

                    // The flag changes only when the picker returns an image URL; an empty one
                    // keeps the previous flag beside the new code.
                    if (txt_imgURL_old.length() > 0) {
                        ShowPicaso.showImageFlag(MailVerificationActivity.this, txt_imgURL_old, imgNationalflagMail);
                    }
                    break;

                case 7:

                    Bundle extras1 = data.getExtras();

                    txt_imgURL_new = extras1.getString("imgURL");
                    // Same as request 8, but it sets the new number's prefix and flag.
                    stNewAreaNumber = extras1.getString("mobile");
                    txtAreanumNewmail.setText("+" + stNewAreaNumber);


                    if (txt_imgURL_new.length() > 0) {
                        ShowPicaso.showImageFlag(MailVerificationActivity.this, txt_imgURL_new, imgNationalflagNewmail);
                    }

                    break;

            }

        }

    }

}
