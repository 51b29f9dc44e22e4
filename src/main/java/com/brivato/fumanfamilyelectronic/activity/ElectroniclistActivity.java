/*
 * Shows a paged, pull-to-refresh list of electronic documents for the QR code found in the login
 * rows, which come from the starting intent or, when there are no extras, from the SpUtil cache.
 * Each page request goes through GetDataHttps, and the reply comes back to ELhandle. The shared
 * field index is the page number: refresh sets it to 1, load-more raises it before the request,
 * and pageFailed lowers it again. The first page replaces the shown rows and later pages are
 * appended. Tapping a row opens ShowPDFActivity, the header button opens SetttingActivity, and the
 * back key either closes the screen or offers to exit, depending on tag.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appdsn.pullrefreshlayout.PullRefreshLayout;
import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.activity.setting.SetttingActivity;
import com.brivato.fumanfamilyelectronic.adpter.ElectroniclistingAdapter;
import com.brivato.fumanfamilyelectronic.bean.LogionVericationBean;
import com.brivato.fumanfamilyelectronic.bean.xlist.ElectroniclistingBean;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElectroniclistActivity extends AutoLayoutActivity {

    private RelativeLayout img_myElist_el;
    private PullRefreshLayout pl_laout_ectronicdocument;
    private ListView listView_ectronicdocument;


    private LogionVericationBean.RowsBean rowsBeanSetting = new LogionVericationBean.RowsBean();
    private List<LogionVericationBean.RowsBean> rowsBeanList;
    /**
     * Stays empty until getListDatas finds a code, and an empty code means no request is sent.
     */
    private String stQRCode = "";
    /**
     * This 1-based page number is sent as PageIndex, and pageFailed never takes it below 1.
     */
    private int index = 1;// 数据页数索引
    private int pageSize = 20;// 每页数据条数


    private List<ElectroniclistingBean.RowsBean> mElistRowsbean;
    /**
     * After the first page arrives, this field points to that reply's own rows list, so later
     * pages are appended into that list.
     */
    private List<ElectroniclistingBean.RowsBean> addElistRowsbeans;//添加list适配器所有数据的list集合
    private List<ElectroniclistingBean> mEListBean;

    /**
     * Set to "1" when the activity starts without extras and to "0" when it starts with them;
     * onKeyDown reads it.
     */
    private String tag = "";
    private ElectroniclistingAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electroniclist);
        initView();
        getData();
        initListener();
    }

    /*
     * 初始化控件以及集合
     * */
    private void initView() {
        img_myElist_el = findViewById(R.id.img_myElist_el);
        pl_laout_ectronicdocument = findViewById(R.id.pl_laout_ectronicdocument);
        listView_ectronicdocument = findViewById(R.id.listView_ectronicdocument);

        pl_laout_ectronicdocument.setHeaderPosition(2);
        pl_laout_ectronicdocument.setFooterPosition(2);
        pl_laout_ectronicdocument.setOffsetRadio(2.0F);

        //初始化集合
        mElistRowsbean = new ArrayList<>();
        mEListBean = new ArrayList<>();
        rowsBeanList = new ArrayList<>();
        addElistRowsbeans = new ArrayList<>();
        // The list has its adapter before any page arrives, so a load-more after an empty or
        // failed first page appends to it.
        mAdapter = new ElectroniclistingAdapter(ElectroniclistActivity.this, addElistRowsbeans);
        listView_ectronicdocument.setAdapter(mAdapter);
    }

    /*
     * 获得传递过来的数据，没有时从本地缓存读取
     * */
    @SuppressWarnings("unchecked")
    private void getData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle == null) {
            tag = "1";
            // Without extras, the login rows stored by an earlier launch that had extras are used
            // instead.
            rowsBeanList = (List<LogionVericationBean.RowsBean>) SpUtil.getList(this, "rowsBeanList");
            getListDatas(rowsBeanList);
        } else {
            tag = "0";
            rowsBeanList = (List<LogionVericationBean.RowsBean>) mBundle.getSerializable("LogionVericationBean");
            // The rows passed in are cached so that a later start without extras can reload them.
            SpUtil.putList(this, "rowsBeanList", rowsBeanList);
            getListDatas(rowsBeanList);
        }
    }

    /*
     * 取出二维码并请求数据
     * @param(List<LogionVericationBean.RowsBean>登录返回的数据)
     * */
    private void getListDatas(List<LogionVericationBean.RowsBean> mBeans) {
        // Each pass overwrites stQRCode, so only the last row's code is used; an empty list leaves
        // it as "".
        for (LogionVericationBean.RowsBean rowsBean : mBeans) {
            stQRCode = rowsBean.getQrcode();//获得Http请求接口需要的数据
        }
        if (stQRCode.length() != 0) {
            getHttpData();
        }
    }

    /*
     * 发起Http请求，结果交给ELhandle处理
     * */
    private void getHttpData() {
        //参数
        HashMap parmts = new HashMap<>();
        parmts.put("method", "GetElBoard_Page");
        parmts.put("Lan", RequestCodeInfo.Lan);
        // The values are joined as text, and the page numbers are quoted; for page 2 this gives
        // [{"Qrcode":"…","PageIndex":"2","PageSize":"20"}].
        parmts.put("Data", "[{\"Qrcode\":\"" + stQRCode + "\",\"PageIndex\":" + "\"" + index + "\",\"PageSize\":\"" + pageSize + "\"}]");
        Log.d("parmts", parmts.toString());
        GetDataHttps.getDatas(ElectroniclistActivity.this, parmts, ELhandle, RequeURLs.InterfaceAddressURL, ElectroniclistingBean.class);
    }

    /**
     * Built without a Looper while the activity is being constructed, so it handles replies on the
     * main thread and may touch the views.
     */
    private Handler ELhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 1 carries a list of parsed replies in obj; any other value is treated as a
            // failed page.
            if (msg.what == 1) {
                Log.d("index", String.valueOf(index));
                mEListBean = (List<ElectroniclistingBean>) msg.obj;
                if (mEListBean.size() > 0 && mEListBean != null) {
                    for (ElectroniclistingBean bean : mEListBean) {
                        // Success is a string field compared with "true", so any other text counts
                        // as an error.
                        if (bean.getSuccess().equals("true")) {
                            mElistRowsbean = bean.getRows();
                            if (mElistRowsbean.size() > 0 && mElistRowsbean != null) {
                                if (index == 1) {
                                    // On the first page the list is swapped for this reply's rows
                                    // and gets a new adapter; after three loaded pages of 20, a
                                    // refresh leaves only the first 20 rows.
                                    addElistRowsbeans = mElistRowsbean;
                                    mAdapter = new ElectroniclistingAdapter(ElectroniclistActivity.this, addElistRowsbeans);
                                    listView_ectronicdocument.setAdapter(mAdapter);
                                } else {
                                    // Later pages are added to the shown list, and the footer is
                                    // released with true.
                                    addElistRowsbeans.addAll(mElistRowsbean);
                                    pl_laout_ectronicdocument.finishLoadMore(true);
                                }
                            } else {
                                // A successful page with no rows ends load-more with false; an
                                // empty first page also clears the rows shown before.
                                if (index == 1) {
                                    addElistRowsbeans.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                pl_laout_ectronicdocument.finishLoadMore(false);
                            }
                        } else {
                            // The error text is shown, and the page number is rolled back so the
                            // same page can be asked for again.
                            Toast.makeText(ElectroniclistActivity.this, bean.getErrorMsg(), Toast.LENGTH_LONG).show();
                            pageFailed();
                        }
                    }
                    // The list is notified once after the loop, and only when the rows from the
                    // last successful reply were not empty.
                    if (mElistRowsbean.size() > 0 && mElistRowsbean != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The header is released after every reply of type 1, even one whose list is
                // empty.
                pl_laout_ectronicdocument.finishRefresh();
            } else {
                pageFailed();
            }
        }
    };

    /*
     * 请求失败：释放下拉和上拉，下次加载更多重新请求同一页
     * */
    private void pageFailed() {
        // If load-more raised index from 2 to 3 and that request failed, index goes back to 2, so
        // the next load-more asks for page 3 again.
        if (index > 1) {
            --index;
        }
        // Both indicators are released, because a failure may come from either a refresh or a
        // load-more.
        pl_laout_ectronicdocument.finishRefresh();
        pl_laout_ectronicdocument.finishLoadMore(true);
    }

    /*
     * 初始化监听器
     * */
    private void initListener() {
        img_myElist_el.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The current login rows are handed to the settings screen under the same key that
                // getData reads.
                mBundle.putSerializable("LogionVericationBean", (Serializable) rowsBeanList);
                mIntent.putExtras(mBundle);
                mIntent.setClass(ElectroniclistActivity.this, SetttingActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(mIntent, 3);
            }
        });
        pl_laout_ectronicdocument.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                // A refresh always starts again from page 1, so the handler replaces the list
                // instead of appending to it.
                index = 1;
                getHttpData();
            }

            @Override
            public void onLoadMore(PullRefreshLayout pullRefreshLayout) {
                // The page index is raised before the request, so the handler sees the new page
                // number when the reply comes back; a failed page lowers it again.
                ++index;
                getHttpData();
            }

        });

        listView_ectronicdocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This guard stops get from running on an empty list.
                if (addElistRowsbeans.size() > 0 && addElistRowsbeans != null) {
                    // The position indexes addElistRowsbeans directly, because every adapter set
                    // here wraps that same list.
                    String mBoardID = addElistRowsbeans.get(position).getBoardID();
                    String mCustomer_AppQrcode = addElistRowsbeans.get(position).getCustomer_App_Qrcode();

                    Bundle mBundle = new Bundle();
                    Intent mIntent = new Intent();
                    mBundle.putString("boardID", mBoardID);
                    mBundle.putString("Qrcode", mCustomer_AppQrcode);
                    mIntent.putExtras(mBundle);
                    mIntent.setClass(ElectroniclistActivity.this, ShowPDFActivity.class);
                    ElectroniclistActivity.this.startActivity(mIntent);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A screen opened with extras simply closes; a screen opened from the cache asks the
            // user to confirm exiting first.
            if (tag.equals("0")) {
                ElectroniclistActivity.this.finish();
                return true;
            } else {
                new AlertDialog.Builder(ElectroniclistActivity.this)
                        .setTitle("")
                        .setMessage(R.string.logout)
                        .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitProgrames();
                            }
                        }).setNegativeButton(R.string.logout_no, null).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Brings up the home screen and then ends the app's process.
     */
    public void exitProgrames() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        // Killing the process ends every activity of the app and any reply still pending, so
        // nothing runs after this line.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
