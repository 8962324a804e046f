/*
 * A subclass of EPGView that inflates epg_layout, binds the layout's views into the parent's
 * fields and injects the colors and UI-utility singletons. The constructor registers this view
 * with its own OnViewChangedNotifier. Inflation then fires that notifier, which calls
 * onViewChanged to look up each view and finally run afterViews. The build factories construct and
 * inflate in one step, and addPvpChannels is moved onto the UI thread.
 */
package com.evdevia.bamboomobileui.view.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.view.epg.observable.TouchListedRecyclerView;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.objects.PvpChannel;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EPGView_ extends EPGView implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice, because build calls onFinishInflate itself and
     * the framework can call it again after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EPGView_(Context context) {
        super(context);
        init_();
    }

    public EPGView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Use this instead of the constructor when creating the view in code, so the layout is
     * inflated and the views are bound before the instance is returned.
     */
    public static EPGView build(Context context) {
        EPGView_ instance = new EPGView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this view, then notifies, so the fields are bound
            // before super.onFinishInflate runs.
            inflate(getContext(), R.layout.epg_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call adds to whichever notifier is current, so this view's notifier
        // is swapped in first and the previous one is restored afterwards, leaving other views'
        // registrations unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These are injected in the constructor, before inflation, so they are ready when
        // afterViews runs.
        pvpColors = PvpColors_.getInstance_(getContext());
        uiUtils = BambooUiUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings (
            "unchecked"
    )
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static EPGView build(Context context, AttributeSet attrs) {
        EPGView_ instance = new EPGView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks that ID. afterViews runs only after every
        // field below has been assigned.
        epg_recycler_view = (TouchListedRecyclerView) hasViews.internalFindViewById(R.id.epg_recycler_view);
        container_rvs = (LinearLayout) hasViews.internalFindViewById(R.id.container_rvs);
        epg_main_container = (RelativeLayout) hasViews.internalFindViewById(R.id.epg_main_container);
        timeline_recycler_view = (RecyclerView) hasViews.internalFindViewById(R.id.timeline_recycler_view);
        channels_recycler_view = (RecyclerView) hasViews.internalFindViewById(R.id.channels_recycler_view);
        current_time = (TextView) hasViews.internalFindViewById(R.id.current_time);
        epg_now_lineView = hasViews.internalFindViewById(R.id.epg_now_lineView);
        epg_now_line = hasViews.internalFindViewById(R.id.epg_now_line);
        wrapper_current_item_details = (LinearLayout) hasViews.internalFindViewById(R.id.wrapper_current_item_details);
        tv_epgview_currentitem = (TextView) hasViews.internalFindViewById(R.id.tv_epgview_currentitem);
        iv_epgview_current = (ImageView) hasViews.internalFindViewById(R.id.iv_epgview_current);
        epg_progress_bar = (ProgressBar) hasViews.internalFindViewById(R.id.epg_progress_bar);
        afterViews();
    }

    @Override
    public void addPvpChannels(final List<PvpChannel> channels, final int total) {
        // The parent's method is queued to run on the UI thread through UiThreadExecutor with no
        // delay, so it may run after this method has already returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EPGView_.super.addPvpChannels(channels, total);
            }
        }, 0L);
    }

}
