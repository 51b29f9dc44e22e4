/*
 * Shows a line number that the server returns for the account's mobile number. Each
 * pull-to-refresh, and the auto refresh started in initView, waits 100 ms and then posts a
 * SetRandomNum request with stMobile. lineCodeHandle receives the reply on the main thread, stops
 * the refresh animation and writes the line number into tvCodename. Load-more is turned off, so
 * onLoadMore has nothing to do.
 */
package com.brivato.fumanfamilyelectronic.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdsn.pullrefreshlayout.PullRefreshLayout;
import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.setting.LineCodeBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineCodeActivity extends AutoLayoutActivity{

    private RelativeLayout imgBackLinecode;
    private PullRefreshLayout plRefreshLayoutLinecode;
    private TextView tvCodename;

    /**
     * Filled from the "stMobile" extra by bindData, which runs before initView so the value is set
     * before any refresh can send it; it stays "" without extras.
     */
    private String stMobile="";

    /**
     * Replaced by the list in each reply; the initial empty list is never read.
     */
    private List<LineCodeBean> lineCodeBeans=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_code);
        bindData();
        initView();
    }

    private void bindData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            stMobile=bundle.getString("stMobile");
        }
    }

    private void initView() {
        imgBackLinecode=findViewById(R.id.img_back_linecode);
        plRefreshLayoutLinecode=findViewById(R.id.pl_refreshLayout_linecode);
        tvCodename=findViewById(R.id.tv_codename);
        // The auto refresh is started before its listener is attached in initListener; whether
        // the first load fires depends on when the library calls the listener.
        plRefreshLayoutLinecode.autoRefresh();
        plRefreshLayoutLinecode.setHeaderPosition(2);
        plRefreshLayoutLinecode.setRefreshEnable(true);
        plRefreshLayoutLinecode.setLoadMoreEnable(false);
        plRefreshLayoutLinecode.setOffsetRadio(2);
        plRefreshLayoutLinecode.setStartRefreshDistance(100);
        initListener();
    }

    private void initListener() {
        plRefreshLayoutLinecode.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,String> params=new HashMap<>();
                        params.put("method","SetRandomNum");
                        params.put("Lan", RequestCodeInfo.Lan);
                        // The request body is a one-element JSON array holding only the mobile
                        // number, inserted as is.
                        params.put("Data","[{" +"\"Mobile\":"+"\"" + stMobile + "\""+"}]");
                        GetDataHttps.settingDatas(LineCodeActivity.this,params,lineCodeHandle,RequeURLs.InterfaceAddressURL,LineCodeBean.class);
                    }
                },100);
            }

            // Left empty because setLoadMoreEnable(false) in initView disables load-more.
            @Override
            public void onLoadMore(PullRefreshLayout pullRefreshLayout) {

            }
        });

        imgBackLinecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private Handler lineCodeHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, even a failed or empty one, ends the refresh.
            plRefreshLayoutLinecode.finishRefresh();
            if(msg.what==1){
                // what == 1 carries a List<LineCodeBean> in obj; on any other what, the text view
                // keeps its previous value.
                lineCodeBeans=(List<LineCodeBean>)msg.obj;
                if(lineCodeBeans.size()>0&&lineCodeBeans!=null){
                    for(LineCodeBean lbc:lineCodeBeans){
                        // Failed beans are skipped without a message. If several beans succeed,
                        // the last one's line number is the one left on screen.
                        if (lbc.isSuccess()){
                            tvCodename.setText(lbc.getLineNumber());
                        }
                    }
                }
            }

        }
    };
}
