/*
 * Settings screen for the logged-in account. It reads the login rows, passed as the serialized
 * "LogionVericationBean" extra, into the QR code, mobile and email fields, and shows the phone
 * number and bound email. The QR code, line code and bind mail screens are started with request
 * code 4 and get only the values they need. A successful bind updates the email label through
 * onActivityResult. Logout asks for confirmation, opens LoginActivity, stores "save" as "0" and
 * closes this screen.
 */
package com.brivato.fumanfamilyelectronic.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.activity.LoginActivity;
import com.brivato.fumanfamilyelectronic.bean.LogionVericationBean;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;

public class SetttingActivity extends AutoLayoutActivity implements View.OnClickListener {
    private RelativeLayout imgBackSetting;
    private TextView txtPhonenameSetting;
    private LinearLayout llQrcodeSetting;
    private TextView txtQrcodeSetting;
    private LinearLayout llLinecodeSetting;
    private TextView txtLinecodeSetting;
    private TextView txtBindmailSetting;
    private TextView imgBindmailSetting;
    private TextView imgLogoutSetting;

    /**
     * Filled by getData; stQRCode, stMobile and stMail are passed on to the child screens.
     */
    private List<LogionVericationBean.RowsBean> rowsBeanList;
    private String stQRCode="";
    private String stMobile="";
    private String stMobileCode="";
    private String stMail="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);
        initView();
        getData();
    }

    private void initView() {
        imgBackSetting =findViewById(R.id.img_back_setting);
        txtPhonenameSetting =findViewById( R.id.txt_phonename_setting);
        llQrcodeSetting =findViewById( R.id.ll_qrcode_setting);
        txtQrcodeSetting =findViewById(R.id.txt_qrcode_setting);
        llLinecodeSetting =findViewById( R.id.ll_linecode_setting);
        txtLinecodeSetting =findViewById( R.id.txt_linecode_setting);
        txtBindmailSetting =findViewById( R.id.txt_bindmail_setting);
        imgBindmailSetting =findViewById( R.id.img_bindmail_setting);
        imgLogoutSetting =findViewById( R.id.img_logout_setting);
        initListener();
    }

    private void initListener() {
        imgBackSetting.setOnClickListener(this);
        llQrcodeSetting.setOnClickListener(this);
        llLinecodeSetting.setOnClickListener(this);
        imgBindmailSetting.setOnClickListener(this);
        imgLogoutSetting.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // A fresh intent and bundle are made on each click; only the three launching cases use
        // them.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (view.getId()){
            case R.id.img_back_setting:
                finish();
                break;
            case R.id.ll_qrcode_setting:
                bundle.putString("stQRCode",stQRCode);
                intent.putExtras(bundle);
                intent.setClass(this, QrCodeActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION stops this screen from getting onUserLeaveHint when
                // the new screen opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // QrCodeActivity and LineCodeActivity never set a result, so they return
                // RESULT_CANCELED, and only BindMailActivity's RESULT_OK reaches the label update.
                startActivityForResult(intent, 4);
                break;
            case R.id.ll_linecode_setting:
                bundle.putString("stMobile",stMobile);
                intent.putExtras(bundle);
                intent.setClass(this, LineCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent, 4);
                break;
            case R.id.img_bindmail_setting:
                bundle.putString("stMobile",stMobile);
                bundle.putString("stMail",stMail);
                intent.putExtras(bundle);
                intent.setClass(this, BindMailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(intent,4);
                break;
            case R.id.img_logout_setting:
                new AlertDialog.Builder(SetttingActivity.this)
                        .setTitle("")
                        .setMessage(getString(R.string.quit))
                        .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openActivity(LoginActivity.class);
                                // "save" is set to "0" after LoginActivity starts, and this screen
                                // is finished, so Back can't return to the account.
                                SpUtil.putString(SetttingActivity.this,"save","0");
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.logout_no,null).show();
                break;
            default:
                break;
        }
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            rowsBeanList=(List<LogionVericationBean.RowsBean>)bundle.getSerializable("LogionVericationBean");
            // Each row overwrites the fields, so the values of the last row are the ones used.
            for (LogionVericationBean.RowsBean rb:rowsBeanList) {
                stQRCode=rb.getQrcode();
                stMobile=rb.getMobile();
                stMobileCode=rb.getMobileCode();
                stMail=rb.getEmail();
            }
            initSetData();
        }
    }

    private void initSetData() {
        // stMobile is expected in the form "code@number"; for example, "86@5550100" is shown as
        // "(86)5550100".
        final String phoneCode = stMobile.split("@")[0];
        final String phoneNum = stMobile.split("@")[1];
        txtPhonenameSetting.setText("("+phoneCode+")"+phoneNum);
        txtBindmailSetting.setText(stMail);
    }
    /**
     * Starts the given screen with no extras and no result request.
     */
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        super.startActivity(intent);
    }
    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // Only an OK result under request code 4 updates the label, and an empty "mail" leaves it
        // unchanged. stMail is not updated, so opening BindMailActivity again still passes the
        // address from the login data.
        if (pResultCode == Activity.RESULT_OK&& pRequestCode == 4) {
            Bundle bundle = pData.getExtras();
            String mail = bundle.getString("mail");
            if (mail.length() != 0) {
                txtBindmailSetting.setText(mail);
            }
        }
    }
}
