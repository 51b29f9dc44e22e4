/*
 * Stand-in for IndexableLayout of the indexable list library, which no registry here serves: a
 * RecyclerView of the header adapters' rows, then the entities filed by the first letter of their
 * index field (Chinese by its pinyin, through pinyin4j), a title row per letter; and a strip of
 * those letters down the right side (the headers' indexes first) that scrolls to its group and
 * shows the letter in the centre.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 2;
    /** Compare mode 0: by the first letter alone, keeping the given order within a letter. */
    private static final int MODE_FAST = 0;

    private final RecyclerView recyclerView;
    private final LinearLayout strip;
    private final TextView overlay;
    private final List<IndexableHeaderAdapter<?>> headers = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private IndexableAdapter<IndexableEntity> adapter;
    private int compareMode = MODE_FAST;
    private boolean showOverlay;

    private static class Row {
        final int type;
        final Object item;
        final int original;

        Row(int type, Object item, int original) {
            this.type = type;
            this.item = item;
            this.original = original;
        }
    }

    /**
     * Style attributes passed in attrs are not read here, so the side strip and the centre overlay
     * always get these fixed colours and sizes; the library's layout takes them from its own XML
     * attributes.
     */
    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.VERTICAL);
        strip.setGravity(Gravity.CENTER);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setBackgroundColor(0xAA000000);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(36);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        int size = Math.round(80 * getResources().getDisplayMetrics().density);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = (IndexableAdapter<IndexableEntity>) adapter;
        adapter.observer = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        // Title rows here scroll away with the list like any other row, whereas the library by
        // default keeps the current letter's title pinned at the top.
        recyclerView.setAdapter(new Rows());
        refresh();
    }

    /** A tap on the side strip shows its letter in the centre of the list. */
    public void setOverlayStyle_Center() {
        showOverlay = true;
    }

    /** MODE_FAST files by the first letter alone; any other mode sorts by the whole pinyin. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        refresh();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> header) {
        headers.add(header);
        refresh();
    }

    /** The pinyin of the text's first character, or of all of them, in capitals. */
    private static String pinyin(String text, boolean all) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < text.length() && (all || i == 0); i++) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i));
            key.append(readings != null && readings.length > 0 ? readings[0].replaceAll("[0-9]", "") : String.valueOf(text.charAt(i)));
        }
        return key.toString().toUpperCase();
    }

    private static String letter(String key) {
        return key.length() > 0 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' ? key.substring(0, 1) : "#";
    }

    private void refresh() {
        rows.clear();
        strip.removeAllViews();
        for (IndexableHeaderAdapter<?> header : headers) {
            addStripEntry(header.index, rows.size());
            if (header.title != null) {
                rows.add(new Row(TYPE_TITLE, header.title, -1));
            }
            for (Object item : header.datas) {
                rows.add(new Row(header.getItemViewType(), item, -1));
            }
        }
        if (adapter != null) {
            final List<String> keys = new ArrayList<>();
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < adapter.datas.size(); i++) {
                keys.add(pinyin(adapter.datas.get(i).getFieldIndexBy(), compareMode != MODE_FAST));
                order.add(i);
            }
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    String letterA = letter(keys.get(a)), letterB = letter(keys.get(b));
                    if (!letterA.equals(letterB)) {
                        return letterA.equals("#") ? 1 : letterB.equals("#") ? -1 : letterA.compareTo(letterB);
                    }
                    return compareMode == MODE_FAST ? 0 : keys.get(a).compareTo(keys.get(b));
                }
            });
            String current = null;
            for (int i : order) {
                String letter = letter(keys.get(i));
                if (!letter.equals(current)) {
                    current = letter;
                    addStripEntry(letter, rows.size());
                    rows.add(new Row(TYPE_TITLE, letter, -1));
                }
                rows.add(new Row(TYPE_CONTENT, adapter.datas.get(i), i));
            }
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void addStripEntry(final String index, final int position) {
        if (index == null) {
            return;
        }
        TextView entry = new TextView(getContext());
        entry.setText(index);
        entry.setGravity(Gravity.CENTER);
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        entry.setPadding(padding, 0, padding, 0);
        // Each strip entry responds only to a tap; the library's index bar also follows a finger
        // dragged along it, jumping from letter to letter.
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                if (showOverlay) {
                    overlay.setText(index);
                    overlay.setVisibility(VISIBLE);
                    removeCallbacks(hideOverlay);
                    postDelayed(hideOverlay, 800);
                }
            }
        });
        strip.addView(entry);
    }

    private final Runnable hideOverlay = new Runnable() {
        @Override
        public void run() {
            overlay.setVisibility(GONE);
        }
    };

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            for (IndexableHeaderAdapter<?> header : headers) {
                if (header.getItemViewType() == viewType) {
                    return header.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("no header adapter has view type " + viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, (String) row.item);
            } else if (row.type == TYPE_CONTENT) {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) row.item);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.contentClickListener != null) {
                            adapter.contentClickListener.onItemClick(v, row.original, holder.getAdapterPosition(), (IndexableEntity) row.item);
                        }
                    }
                });
            } else {
                for (IndexableHeaderAdapter header : headers) {
                    if (header.getItemViewType() == row.type) {
                        header.onBindContentViewHolder(holder, row.item);
                        break;
                    }
                }
            }
        }
    }
}
