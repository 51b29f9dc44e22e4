/*
 * Stand-in for the indexable list library's header adapter, which no registry here serves: rows
 * shown above the lettered entities, reached from the side strip by their own index.
 */
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class IndexableHeaderAdapter<T> {
    final String index;
    final String title;
    final List<T> datas;

    /** index: the header's entry in the side strip; title: its title row, none when null. */
    public IndexableHeaderAdapter(String index, String title, List<T> datas) {
        this.index = index;
        this.title = title;
        this.datas = datas;
    }

    /** The view type of the header's rows: unlike the other row types of the layout. */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);
}
