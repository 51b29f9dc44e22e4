package com.brivato.fumanfamilyelectronic.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.HotregionBean;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;

import java.util.List;

/**
 * The hot regions: flag, name and "+code" a row.
 */
public class CYBChangeCityGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<HotregionBean> regions;

    public CYBChangeCityGridViewAdapter(Context context, List<HotregionBean> regions) {
        this.context = context;
        this.regions = regions;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_region, parent, false);
        }
        bindRegion(context, convertView, regions.get(position));
        return convertView;
    }

    /** Fills a row of item_region; the lettered list's rows too. */
    static void bindRegion(Context context, View row, HotregionBean region) {
        ShowPicaso.showImageFlag(context, region.getImgURL(), (ImageView) row.findViewById(R.id.img_flag_region));
        ((TextView) row.findViewById(R.id.txt_name_region)).setText(region.getNick());
        ((TextView) row.findViewById(R.id.txt_code_region)).setText("+" + region.getMobile());
    }
}
