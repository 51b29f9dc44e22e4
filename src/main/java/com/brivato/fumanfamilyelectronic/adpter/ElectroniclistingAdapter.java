/*
 * Shows each ElectroniclistingBean row as an item_electroniclist row holding its board name and
 * creation date. Rows that the list hands back are reused.
 */
package com.brivato.fumanfamilyelectronic.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.xlist.ElectroniclistingBean;

import java.util.List;

/**
 * One row per document: its name and date.
 */
public class ElectroniclistingAdapter extends ArrayAdapter<ElectroniclistingBean.RowsBean> {

    public ElectroniclistingAdapter(Context context, List<ElectroniclistingBean.RowsBean> rows) {
        // The resource id is 0 because getView inflates item_electroniclist itself.
        super(context, 0, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_electroniclist, parent, false);
        }
        // Sets both texts on every call, so a reused row never keeps the previous item's name or
        // date.
        ElectroniclistingBean.RowsBean row = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_boardname_item)).setText(row.getBoardName());
        ((TextView) convertView.findViewById(R.id.txt_boarddate_item)).setText(row.getCreateDate());
        return convertView;
    }
}
