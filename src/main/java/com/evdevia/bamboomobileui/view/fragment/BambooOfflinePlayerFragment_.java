/*
 * Injects the helper objects and binds the view fields of BambooOfflinePlayerFragment, then hands
 * control to its afterViews. onCreate fills the helpers and registers the fragment with its own
 * OnViewChangedNotifier. onCreateView inflates the layout when the base supplies none, and
 * onViewCreated fires the notifier. Its onViewChanged looks each view up through
 * internalFindViewById and finally calls afterViews, while onDestroyView clears every bound field.
 * The view fields are therefore set only between onViewCreated and onDestroyView, and only for ids
 * the layout holds.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in the injected helpers and view fields of BambooOfflinePlayerFragment and
 * inflates its layout. newInstance(DownloadedEntry) of the base class creates it.
 */
public final class BambooOfflinePlayerFragment_ extends BambooOfflinePlayerFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; it belongs to this instance, so notifying it
     * reaches no other screen.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view from onCreateView; null before it and after onDestroyView, which makes lookups
     * return null then.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be the current one while init_ runs so that
        // registerOnViewChangedListener adds this fragment to onViewChangedNotifier_; the previous
        // one is put back afterwards so that registrations outside this call land where they did
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches only the fragment's own layout; without a content view it gives null instead of
        // failing.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the base class wins; otherwise the fragment_bamboo_offline_player
        // layout is used.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_offline_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed views be freed while the fragment object
        // itself lives on, for example on the back stack; a fresh onViewChanged binds them again.
        contentView_ = null;
        main_toolbar = null;
        channel_number_indicator = null;
        activity_play_page_layout = null;
        entry_info = null;
        entry_vod_info_container = null;
        video_view_container = null;
        entry_title = null;
        entry_desc = null;
        entry_duration_title = null;
        entry_duration = null;
        entry_category_title = null;
        entry_category_text = null;
        main_toolbar_title = null;
        delete = null;
        player = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each helper is obtained from the hosting activity, so this must run after the fragment
        // is attached, as it does in onCreate.
        pvpColors = PvpColors_.getInstance_(getActivity());
        helper = PvpHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after the base's onViewCreated has finished, so that method
        // still sees unbound fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null rather than an exception; a view of another type at an id fails
        // the cast with ClassCastException.
        main_toolbar = (Toolbar) hasViews.internalFindViewById(R.id.main_toolbar);
        channel_number_indicator = (TextView) hasViews.internalFindViewById(R.id.channel_number_indicator);
        activity_play_page_layout = (RelativeLayout) hasViews.internalFindViewById(R.id.activity_play_page_layout);
        entry_info = (LinearLayout) hasViews.internalFindViewById(R.id.entry_info);
        entry_vod_info_container = (PercentRelativeLayout) hasViews.internalFindViewById(R.id.entry_vod_info_container);
        video_view_container = (PercentRelativeLayout) hasViews.internalFindViewById(R.id.video_view_container);
        entry_title = (TextView) hasViews.internalFindViewById(R.id.entry_title);
        entry_desc = (TextView) hasViews.internalFindViewById(R.id.entry_desc);
        entry_duration_title = (TextView) hasViews.internalFindViewById(R.id.entry_duration_title);
        entry_duration = (TextView) hasViews.internalFindViewById(R.id.entry_duration);
        entry_category_title = (TextView) hasViews.internalFindViewById(R.id.entry_category_title);
        entry_category_text = (TextView) hasViews.internalFindViewById(R.id.entry_category_text);
        main_toolbar_title = (TextView) hasViews.internalFindViewById(R.id.main_toolbar_title);
        // delete is kept as a plain View, so any view type at that id fits.
        delete = hasViews.internalFindViewById(R.id.delete);
        player = (BambooPlayer) hasViews.internalFindViewById(R.id.player);
        // Called last so that afterViews sees every field already bound.
        afterViews();
    }
}
