/*
 * Lets the user get a verification code by email and then bind that email to the phone account.
 * The mobile number and any already-bound address arrive as intent extras. Tapping txtTimecount
 * posts a SendSMS request, and tapping txtBindmail posts a BindEmail request with the typed
 * address and code. Replies come back on two main-thread Handlers. When a bind succeeds, the new
 * address goes back to the caller as the "mail" extra with RESULT_OK, and the screen closes.
 */
package com.brivato.fumanfamilyelectronic.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.SendMSMBean;
import com.brivato.fumanfamilyelectronic.bean.setting.BingMailBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.TimeCountUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindMailActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Holds the launching intent, which BindMailHandle reuses as the result intent, so the caller
     * gets back its own extras plus "mail".
     */
    private Intent intent;

    private RelativeLayout imgBackBindmail;
    private EditText etPutbindmailBindmail;
    private EditText etVerificationBindmail;
    private TextView txtTimecount;
    private TextView txtBindmail;

    /**
     * stMobile and stMail come from the caller's extras and stay "" when there are none;
     * stBingdMail and stVerification hold what the user typed.
     */
    private String stMobile="";
    private String stBingdMail="";
    private String stMail = "";
    private String stVerification="";

    private List<SendMSMBean> listMSM;

    private TimeCountUtils countUtils;
    private List<BingMailBean> bingMailBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail);
        initView();
        initBindData();
    }

    /**
     * Runs after initView, so the views exist before the account data is read; these fields are
     * only used later, on click.
     */
    private void initBindData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stMobile=bundle.getString("stMobile");
            stMail = bundle.getString("stMail");
        }
    }

    private void initView() {
        intent=getIntent();
        imgBackBindmail=findViewById(R.id.img_back_bindmail);
        etPutbindmailBindmail=findViewById(R.id.et_putbindmail_bindmail);
        etVerificationBindmail=findViewById(R.id.et_verification_bindmail);
        txtTimecount=findViewById(R.id.txt_timecount);
        txtBindmail=findViewById(R.id.txt_bindmail);
        initListener();
    }

    private void initListener() {
        imgBackBindmail.setOnClickListener(this);
        txtTimecount.setOnClickListener(this);
        txtBindmail.setOnClickListener(this);
    }

    // Escapes characters that would break out of a JSON string value
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void onClick(View view) {

        // Both inputs are read on every click, the back button included, so each request uses the
        // text as it is at the moment of the tap.
        stBingdMail=etPutbindmailBindmail.getText().toString();
        stVerification=etVerificationBindmail.getText().toString();

        switch (view.getId()) {
            case R.id.img_back_bindmail:
                finish();
                break;
            case R.id.txt_timecount:
                if("".equals(stBingdMail)){
                    Toast.makeText(this,"邮箱号码不能为空，请输入",Toast.LENGTH_LONG).show();
                }else{
                    // The button stays disabled until the SendSMS reply arrives; getMSMHandle
                    // enables it again for every reply.
                    txtTimecount.setClickable(false);
                    txtTimecount.setText(getString(R.string.getinline));
                    String mail;

                    // If the caller passed an already-bound address, the code goes to that address
                    // and the typed one is ignored. For example, with stMail "a@x" and typed
                    // "b@y", the code is sent to a@x. The typed address is only used when nothing
                    // is bound yet.
                    if("".equals(stMail)){
                        mail=stBingdMail;
                    }else {
                        mail=stMail;
                    }

                    Map<String,String> parmtsMSM=new HashMap<>();
                    parmtsMSM.put("method","SendSMS");
                    parmtsMSM.put("Lan", RequestCodeInfo.Lan);
                    // Data is a one-element JSON array. NewMobile is left empty, Type is fixed to
                    // "2" and From to "Android", and only the email value goes through escapeJson.
                    parmtsMSM.put("Data","[{" +"\"Mobile\":"+"\"" + stMobile + "\""+"," +"\"NewMobile\":\"\""+"," +"\"Email\":"+ "\"" +escapeJson(mail) + "\""+"," +"\"Type\":\"2\"" +"," +"\"From\":\"Android\""  +"}]");
                    GetDataHttps.settingDatas(BindMailActivity.this,parmtsMSM,getMSMHandle,RequeURLs.InterfaceAddressURL,SendMSMBean.class);
                    Log.d("SendSMS",parmtsMSM.toString());
                }
                break;
            case R.id.txt_bindmail:
                if ("".equals(stBingdMail)){
                    Toast.makeText(this,"邮箱号码不能为空，请输入",Toast.LENGTH_LONG).show();
                }else if("".equals(stVerification)){
                    Toast.makeText(this,"验证码不能为空，请输入",Toast.LENGTH_LONG).show();
                }else{
                    Map<String,String> parmtsMSM=new HashMap<>();
                    parmtsMSM.put("method", "BindEmail");
                    parmtsMSM.put("Lan", RequestCodeInfo.Lan);
                    // BindEmail always sends the typed address, even when the code was sent to
                    // stMail, together with the typed code. Both go through escapeJson.
                    parmtsMSM.put("Data","[{" +"\"Mobile\":" +"\"" + stMobile + "\""+"," +"\"Email\":"+ "\"" +escapeJson(stBingdMail) + "\"" +","  +"\"EmailCode\":"+"\""+ escapeJson(stVerification) + "\""+"}]");
                    GetDataHttps.getDatas(BindMailActivity.this,parmtsMSM,BindMailHandle,RequeURLs.InterfaceAddressURL,BingMailBean.class);
                    Log.d("parmtsMSM",""+parmtsMSM.get("method"));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Runs on the main thread with the SendSMS result; what == 1 carries a List<SendMSMBean> in
     * obj. Any reply lets the button ask again; on success a TimeCountUtils takes over the
     * countdown shown on txtTimecount.
     */
    private Handler getMSMHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            txtTimecount.setClickable(true);
            txtTimecount.setText(R.string.getverificationnumber);
            if(msg.what==1){
                listMSM=(List<SendMSMBean>)msg.obj;
                // Every bean in the reply is handled in turn: each success starts a new
                // TimeCountUtils on txtTimecount, and each failure shows its own error toast.
                if(listMSM.size()>0&&listMSM!=null){
                    for (SendMSMBean ms:listMSM){
                        if (ms.isSuccess()){
                            countUtils = new TimeCountUtils(txtTimecount);
                        }else {
                            Toast.makeText(BindMailActivity.this, ms.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles the BindEmail reply on the main thread; what == 1 carries a List<BingMailBean> in
     * obj, and any other what is ignored.
     */
    private Handler BindMailHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                bingMailBeans=(List<BingMailBean>) msg.obj;
                if(bingMailBeans.size()>0&&bingMailBeans!=null){
                    for(BingMailBean bmail:bingMailBeans){
                        if (bmail.isSuccess()){
                            // SetttingActivity reads this "mail" extra in onActivityResult under
                            // request code 4 to refresh its email label.
                            intent.putExtra("mail", stBingdMail);
                            setResult(Activity.RESULT_OK, intent);
                            // finish() does not stop the loop, so any beans after a success are
                            // still handled, and failures among them still show toasts.
                            finish();
                        }else{
                            Toast.makeText(BindMailActivity.this, bmail.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };
}
