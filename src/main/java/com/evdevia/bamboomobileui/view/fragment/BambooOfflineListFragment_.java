/*
 * Wires BambooOfflineListFragment to its helpers and views. onCreate fills pvpHelper and pvpColors
 * from the activity and registers for view notifications, onCreateView supplies the layout, and
 * onViewCreated triggers onViewChanged, which looks up the three view fields and then calls
 * afterViews. onDestroyView drops those references, and builder() makes instances carrying the
 * arguments.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills in the injected helpers and view fields of BambooOfflineListFragment and
 * inflates its layout.
 */
public final class BambooOfflineListFragment_ extends BambooOfflineListFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current only around init_ and super.onCreate, so the
        // registration in init_ lands on it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers are set before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout here only when the parent's onCreateView returned no view of its
        // own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_offline_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be released while the fragment instance
        // lives on. They are filled again at the next onViewChanged.
        contentView_ = null;
        container_view = null;
        offline_list_recycler_view = null;
        empty_text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container_view = (LinearLayout) hasViews.internalFindViewById(R.id.container_view);
        offline_list_recycler_view = (RecyclerView) hasViews.internalFindViewById(R.id.offline_list_recycler_view);
        empty_text = (TextView) hasViews.internalFindViewById(R.id.empty_text);
        // Runs after the three fields are assigned, so afterViews can use them; a missing id
        // leaves its field null.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooOfflineListFragment> {

        @Override
        public BambooOfflineListFragment build() {
            BambooOfflineListFragment_ fragment_ = new BambooOfflineListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
