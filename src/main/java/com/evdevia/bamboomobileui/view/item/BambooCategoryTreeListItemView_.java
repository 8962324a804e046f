/*
 * Builds a drawer row view. The constructor fetches the helpers and registers the view on its own
 * notifier. onFinishInflate inflates bamboo_category_tree_list_item_view into the view and fires
 * that notifier, whose onViewChanged binds the six child views into the base class's fields.
 * alreadyInflated_ limits inflation to once per instance, whether build() or the framework reaches
 * onFinishInflate.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass that injects the helpers, inflates bamboo_category_tree_list_item_view
 * and binds the drawer row's views into BambooCategoryTreeListItemView's fields.
 */
public final class BambooCategoryTreeListItemView_ extends BambooCategoryTreeListItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the row's children twice, which would add a second copy of the
     * layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BambooCategoryTreeListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * build() calls onFinishInflate itself, so the row's views exist on return.
     */
    public static BambooCategoryTreeListItemView build(Context context) {
        BambooCategoryTreeListItemView_ instance = new BambooCategoryTreeListItemView_(context);
        // A view created in code never gets onFinishInflate from the framework, so build() calls
        // it to inflate and bind before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this as root, the layout's views become children of this view, where
            // internalFindViewById then finds them.
            inflate(getContext(), R.layout.bamboo_category_tree_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base's onFinishInflate runs on every call; on the first call the children are
        // already in place when it runs.
        super.onFinishInflate();
    }

    private void init_() {
        // The swap lasts only for the registration, so this view is added to
        // onViewChangedNotifier_ and the previous current notifier is restored before the
        // constructor finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpColors = PvpColors_.getInstance_(getContext());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getContext());
        pvpHelper = PvpHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own children; before inflation it finds nothing and returns null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main_activity_drawer_list_item_container = (RelativeLayout) hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_container);
        main_activity_drawer_list_item_content = (RelativeLayout) hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_content);
        main_activity_drawer_list_item_icon = (ImageView) hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_icon);
        main_activity_drawer_list_item_text = (TextView) hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_text);
        // The two separators are kept as plain Views, so any view type fits, and a missing id
        // leaves the field null.
        main_activity_drawer_list_item_separator = hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_separator);
        main_activity_drawer_list_item_horizontal_separator = hasViews.internalFindViewById(R.id.main_activity_drawer_list_item_horizontal_separator);
    }
}
