/*
 * Shows a list of HotregionBean regions as recycled item_region rows, each with a flag loaded from
 * its address, the region's name and its code prefixed with "+". getView reuses or inflates a row
 * and hands it to the static bindRegion, which ContactAdapter also calls, so both region lists
 * fill their rows the same way.
 */
package com.brivato.fumanfamilyelectronic.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.HotregionBean;
import com.brivato.fumanfamilyelectronic.utils.ShowPicaso;

import java.util.List;

/**
 * The hot regions: flag, name and "+code" a row.
 */
public class CYBChangeCityGridViewAdapter extends ArrayAdapter<HotregionBean> {

    public CYBChangeCityGridViewAdapter(Context context, List<HotregionBean> regions) {
        // The resource id is 0 because getView inflates item_region itself instead of letting
        // ArrayAdapter build the rows.
        super(context, 0, regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the item_region views, so only a null convertView is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_region, parent, false);
        }
        bindRegion(getContext(), convertView, getItem(position));
        return convertView;
    }

    /** Fills a row of item_region; the lettered list's rows too. */
    static void bindRegion(Context context, View row, HotregionBean region) {
        // The row must come from item_region. For a mobile of "86" the code text reads "+86".
        ShowPicaso.showImageFlag(context, region.getImgURL(), (ImageView) row.findViewById(R.id.img_flag_region));
        ((TextView) row.findViewById(R.id.txt_name_region)).setText(region.getNick());
        ((TextView) row.findViewById(R.id.txt_code_region)).setText("+" + region.getMobile());
    }
}
