package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The parallax header of a category list whose first row is a slider (BambooVodFragment): while the
 * list scrolls, the header view inside the first row moves at half the scroll speed.
 */
@EBean
public class ParallaxHeaderController {

    @RootContext
    Context context;

    private RecyclerView recyclerView;
    private int headerViewId;

    /**
     * Follows the list's scrolling; headerViewId is the id of the header view in the list's first
     * row, e.g. R.id.slider_layout.
     */
    public void setup(RecyclerView recyclerView, int headerViewId) {
        this.recyclerView = recyclerView;
        this.headerViewId = headerViewId;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                View header = first == null ? null : first.itemView.findViewById(ParallaxHeaderController.this.headerViewId);
                if (header != null) {
                    header.setTranslationY(-first.itemView.getTop() / 2f);
                }
            }
        });
    }

    /**
     * Before setup any list may scroll; afterwards, only one whose content is taller than itself.
     */
    public boolean canScroll() {
        return recyclerView == null || recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    /**
     * True while at least half of the first row (the header) is on screen.
     */
    public boolean isExpanded() {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);
        return first != null && -first.itemView.getTop() < first.itemView.getHeight() / 2;
    }
}
