/*
 * Feeds the lettered RecyclerView of regions. The library asks for title holders built from
 * item_index_title and content holders built from item_region. It then binds a letter string to
 * each title row and a UserEntity to each content row. Content binding goes through
 * CYBChangeCityGridViewAdapter.bindRegion, which accepts a UserEntity because it extends
 * HotregionBean.
 */
package com.brivato.fumanfamilyelectronic.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivato.fumanfamilyelectronic.R;
import com.brivato.fumanfamilyelectronic.bean.UserEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * The lettered region list: a title row per letter, then flag, name and "+code" a region.
 */
public class ContactAdapter extends IndexableAdapter<UserEntity> {
    private final Context context;
    /**
     * Built once from the constructor's context and reused for every holder.
     */
    private final LayoutInflater inflater;

    public ContactAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.item_index_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.item_region, parent, false));
    }

    /**
     * Casts the row's root view to TextView, so item_index_title's root must be a TextView.
     */
    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserEntity entity) {
        CYBChangeCityGridViewAdapter.bindRegion(context, holder.itemView, entity);
    }

    /**
     * Adds nothing of its own; it exists because RecyclerView.ViewHolder is abstract.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
