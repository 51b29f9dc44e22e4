/*
 * Lets the user pick a country or region and returns its name, area code and icon URL to the
 * caller. initView prepares empty lists and reads the language code. getData then fills the lists
 * either from a SharedPreferences cache or, on a miss, from a GetZone request whose reply arrives
 * in ZoneHandle. Both paths split regions into a hot group and an A-Z group, each held in
 * index-aligned parallel lists, and then call initAdapter. That builds the indexed list plus a
 * header showing the hot group; tapping any entry writes the choice into the launching intent,
 * sets RESULT_OK and finishes.
 */
package com.brivato.fumanfamilyelectronic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.adpter.CYBChangeCityGridViewAdapter;
import com.brivato.fumanfamilyelectronic.adpter.ContactAdapter;
import com.brivato.fumanfamilyelectronic.bean.GetZoneBean;
import com.brivato.fumanfamilyelectronic.bean.HotregionBean;
import com.brivato.fumanfamilyelectronic.bean.SCRAbean;
import com.brivato.fumanfamilyelectronic.bean.UserEntity;
import com.brivato.fumanfamilyelectronic.config.RequeURLs;
import com.brivato.fumanfamilyelectronic.config.RequestCodeInfo;
import com.brivato.fumanfamilyelectronic.http.GetDataHttps;
import com.brivato.fumanfamilyelectronic.utils.GsonUtil;
import com.brivato.fumanfamilyelectronic.utils.SpUtil;
import com.brivato.fumanfamilyelectronic.view.QListView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 国家、城市、区域
 */
public class SCRActivity extends AutoLayoutActivity {
    private RelativeLayout img_back_logion;
    private IndexableLayout indexableLayout;
    private BannerHeaderAdapter mBannerHeaderAdapter;
    private ContactAdapter mAdapter;
    private List<UserEntity> list;
    private List<HotregionBean> listHot;
    /**
     * contactStrings, mobileStrings and azURL are parallel: each non-hot region appends to all
     * three in one step, so index i in each describes the same region, which initDatas relies on.
     */
    private List<String> contactStrings;//存储AZ的list
    private List<String> mobileStrings;//存储AZ 手机号码
    /**
     * hotRegionArea, hotRegionMobie and hotAreaURL are index-aligned in the same way for hot
     * regions and are read together by initHotDatas.
     */
    private List<String> hotRegionArea;//存储热门的list
    private List<String> hotRegionMobie;//存储热门的 手机号码
    /**
     * The intent that started this activity; the selection is added to it as extras and it is
     * handed back with setResult, so the caller receives its own extras together with area, mobile
     * and imgURL.
     */
    private Intent intent;

    private List<GetZoneBean> getZoneBeans;//全部地区
    private List<String> hotAreaURL;//热门图标
    private List<String> azURL;//AZ图标

    private String scralist="";
    private List<GetZoneBean.ListBeanX> listBeanXES;
    private List<SCRAbean> hotbeanList;//重新组装的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scr);
        this.initView();
    }

    private void initAdapter(){
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        indexableLayout.setOverlayStyle_Center();
        // setDatas receives the same list object that initDatas stores in list, and the click
        // handler indexes that list with originalPosition, the entry's position before the layout
        // sorts it.
        mAdapter.setDatas(initDatas());
        indexableLayout.setCompareMode(0);
        // The header gets one placeholder entry so it renders a single content row; that row holds
        // the whole hot-region list built in onBindContentViewHolder.
        List listPager=new ArrayList();
        listPager.add("");
        mBannerHeaderAdapter = new BannerHeaderAdapter(getString(R.string.hotAreas),null,listPager);
        indexableLayout.addHeaderAdapter(mBannerHeaderAdapter);//banner
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<UserEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, UserEntity entity) {
                intent.putExtra("area",list.get(originalPosition).getNick());
                intent.putExtra("mobile",list.get(originalPosition).getMobile());
                intent.putExtra("imgURL",list.get(originalPosition).getImgURL());
                setResult(RESULT_OK,intent);
                finish();

            }
        });
        //返回上一页
        img_back_logion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        intent=getIntent();
        this.indexableLayout = this.findViewById(R.id.indexableLayout);
        this.indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        img_back_logion= findViewById(R.id.img_back_logion);
        contactStrings=new ArrayList<>();
        mobileStrings=new ArrayList<>();
        hotRegionArea=new ArrayList<>();
        hotRegionMobie=new ArrayList<>();
        getZoneBeans=new ArrayList<>();
        hotAreaURL=new ArrayList<>();
        azURL=new ArrayList<>();
        listBeanXES=new ArrayList<>();
        hotbeanList=new ArrayList<>();
        // Lan must be read before getData, because it chooses both the cache key and the request's
        // Lan parameter.
        lan= RequestCodeInfo.Lan;
        this.getData();
    }

    /**
     * Receives the GetZone result; only what == 1 is handled, and msg.obj is taken to be a
     * List<GetZoneBean>. A null or empty list leaves the screen without an adapter and writes no
     * cache.
     */
    private Handler ZoneHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                getZoneBeans= (List<GetZoneBean>) msg.obj;
                if(getZoneBeans!=null&&getZoneBeans.size()>0){
                    for (GetZoneBean getZoneBean:getZoneBeans){

                        // Each zone holds groups, and each group holds regions. A region in a
                        // group labelled hot, in either traditional or simplified script, goes to
                        // the hot lists; every other region goes to the A-Z lists. Example: two
                        // hot regions and five others give hot lists of size 2 and A-Z lists of
                        // size 5.
                        for (GetZoneBean.ListBeanX group:getZoneBean.getList()){
                            for (GetZoneBean.ListBeanX.ListBean region:group.getList()){
                                //按分组拆分为热门与A-Z数据
                                if(group.getGroup().equals("熱門")||group.getGroup().equals("热门")){
                                    hotRegionArea.add(region.getName().toString());
                                    hotRegionMobie.add(region.getAreaCode().toString());
                                    hotAreaURL.add(region.getImg().toString());
                                }else{
                                    contactStrings.add(region.getName().toString());
                                    mobileStrings.add(region.getAreaCode().toString());
                                    azURL.add(region.getImg());
                                }
                            }
                        }
                    }

                    // The cache is written only after a non-empty load, under a separate key for T
                    // and for any other language, so the next visit in the same language skips the
                    // request.
                    initAdapter();
                    String saveSCRDTA = new Gson().toJson(getZoneBeans);
                    if("T".equals(lan)){
                        SpUtil.putString(SCRActivity.this, "saveSCRDataTW", saveSCRDTA);
                    }else{
                        SpUtil.putString(SCRActivity.this, "saveSCRDataS", saveSCRDTA);
                    }
                }
            }
        }
    };
   private String getSaveSCRAData="";
    private String lan="";
    /**
     * On a cache hit the lists are rebuilt from stored JSON and shown at once. On a miss the zones
     * are requested for the current language, and the display happens later, in ZoneHandle.
     */
    private void getData(){
        if("T".equals(lan)){
            getSaveSCRAData= SpUtil.getString(this, "saveSCRDataTW");
        }else{
            getSaveSCRAData= SpUtil.getString(this, "saveSCRDataS");
        }
        if(!"".equals(getSaveSCRAData)&&getSaveSCRAData.length()!=0){
            // The cached JSON was written from GetZoneBean objects but is parsed here as SCRAbean,
            // so the fields of the two classes have to line up for the cache to read back.
            hotbeanList= GsonUtil.jsonToList(getSaveSCRAData,SCRAbean.class);
            for (SCRAbean zoneBean:hotbeanList){
                for (SCRAbean.ListBeanX group:zoneBean.getList()){
                    for (SCRAbean.ListBeanX.ListBean region:group.getList()){
                        //按分组拆分为热门与A-Z数据
                        if(group.getGroup().equals("熱門")||group.getGroup().equals("热门")){
                            hotRegionArea.add(region.getName().toString());
                            hotRegionMobie.add(region.getAreaCode().toString());
                            hotAreaURL.add(region.getImg().toString());
                        }else{
                            contactStrings.add(region.getName().toString());
                            mobileStrings.add(region.getAreaCode().toString());
                            azURL.add(region.getImg());
                        }
                    }
                }
            }
            initAdapter();
        }else{
            // GetZone and the language are sent to the shared interface address, with ZoneHandle
            // passed as the handler for the result.
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "GetZone");
            params.put("Lan", lan);
            GetDataHttps.getDatas(this, params, ZoneHandle, RequeURLs.InterfaceAddressURL, GetZoneBean.class);
            Log.d("parmts",params.toString()+"url="+RequeURLs.InterfaceAddressURL);
        }

    }

    /*
    * 热门数据
    * */
    private List<HotregionBean> initHotDatas(){
        // listHot is rebuilt on each call and kept in the field, so the header's click handler
        // looks up positions in the same list the inner adapter was given.
        listHot=new ArrayList<>();
        for (int i=0;i<hotRegionArea.size();i++){
            HotregionBean hotregionBean=new HotregionBean(hotRegionArea.get(i),hotRegionMobie.get(i),hotAreaURL.get(i));
            listHot.add(hotregionBean);
        }
        return listHot;
    }
    /*
    * 中 a-z数据
    * */
    private List<UserEntity> initDatas() {
        // Builds one UserEntity per A-Z region by index; the three source lists must stay equal in
        // length, which the paired appends in both loading paths keep.
        list = new ArrayList<>();
        for (int i = 0; i < contactStrings.size(); i++) {
            UserEntity userEntity = new UserEntity(contactStrings.get(i),mobileStrings.get(i),azURL.get(i));
            list.add(userEntity);
        }
        return list;
    }

    /*
     * 热门地区数据
     * */
    class BannerHeaderAdapter extends IndexableHeaderAdapter {
        private static final int TYPE = 1;
        public BannerHeaderAdapter(String index, String title, List datas) {
            super(index, title, datas);
        }

        @Override
        public int getItemViewType() {
            return TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(SCRActivity.this).inflate(R.layout.item_city_header, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object entity) {
            // Each bind creates a fresh adapter from initHotDatas, so the header reflects the hot
            // lists as they are at bind time.
            VH vh = (VH) holder;
            //设置数据
            CYBChangeCityGridViewAdapter cyb = new CYBChangeCityGridViewAdapter(SCRActivity.this,initHotDatas());

            vh.head_home_change_city_gridview.setAdapter(cyb);
            //城市列表刷新时点击事件触发方法
            vh.head_home_change_city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position is the row in the inner ListView, which follows listHot's order as
                    // passed to the adapter.
                    intent.putExtra("area",listHot.get(position).getNick());
                    intent.putExtra("mobile",listHot.get(position).getMobile());
                    intent.putExtra("imgURL",listHot.get(position).getImgURL());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

        }

        private class VH extends RecyclerView.ViewHolder {
            ListView head_home_change_city_gridview;
            TextView item_header_city_dw;
            public VH(View itemView) {
                super(itemView);
                head_home_change_city_gridview = itemView.findViewById(R.id.item_header_city_gridview);
                item_header_city_dw= itemView.findViewById(R.id.item_header_city_dw);
            }
        }
    }
}
