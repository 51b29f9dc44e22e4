package com.brivato.fumanfamilyelectronic.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.xlist.ElectroniclistingBean;

import java.util.List;

/**
 * One row per document: its name and date.
 */
public class ElectroniclistingAdapter extends BaseAdapter {
    private final Context context;
    private final List<ElectroniclistingBean.RowsBean> rows;

    public ElectroniclistingAdapter(Context context, List<ElectroniclistingBean.RowsBean> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_electroniclist, parent, false);
        }
        ElectroniclistingBean.RowsBean row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.txt_boardname_item)).setText(row.getBoardName());
        ((TextView) convertView.findViewById(R.id.txt_boarddate_item)).setText(row.getCreateDate());
        return convertView;
    }
}
