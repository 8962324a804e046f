/*
 * Builds the video-on-demand category fragment and binds its layout widgets and helper models
 * before the inherited logic runs. In onCreate the instance's own notifier is made current while
 * init_ registers the fragment and fills the services, and the previous notifier is put back
 * afterwards. Once onViewCreated fires the notifier, onViewChanged binds each widget and then
 * calls afterViews. Adapter and search updates are sent to the main thread, and fetching category
 * entries runs on a background executor. onDestroyView clears every widget field so that a later
 * view creation binds them again.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.util.ParallaxHeaderController_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooVodFragment_
    extends BambooVodFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the current notifier so that it can be put back after init_ has registered this
        // fragment with its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the superclass's onCreate can already use the helper and model
        // fields.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; in that case the lookups in
        // onViewChanged all give null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplied no view; attachToRoot is false because
            // the fragment framework adds the view itself.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_vod, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and all widget references after the superclass teardown, so the old view
        // hierarchy can be freed.
        contentView_ = null;
        categoryList = null;
        vod_container = null;
        bg_vod = null;
        category_list_container_view = null;
        single_category_wrapper = null;
        styled_category_wrapper = null;
        styled_category_name = null;
        single_category_img = null;
        single_category_name = null;
        single_category_desc = null;
        container_emptydataview = null;
        tv_empty_text = null;
        square = null;
        iv_empty_data_icon = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        pvpTokenModel = PvpTokenModel_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        pvpColors = PvpColors_.getInstance_(getActivity());
        pvpEntryModel = PvpEntryModel_.getInstance_(getActivity());
        // Unlike the other services, the header controller is also given this fragment instance.
        parallaxHeaderController = ParallaxHeaderController_.getInstance_(getActivity(), this);
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the widgets and calls afterViews once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BambooVodFragment_.FragmentBuilder_ builder() {
        return new BambooVodFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; returns null when no bean was stored for the key.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        categoryList = ((RecyclerView) hasViews.internalFindViewById(R.id.category_list_recycler_view));
        vod_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.vod_container));
        bg_vod = ((ImageView) hasViews.internalFindViewById(R.id.bg_vod));
        category_list_container_view = ((FrameLayout) hasViews.internalFindViewById(R.id.category_list_container_view));
        single_category_wrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.single_category_wrapper));
        styled_category_wrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.styled_category_wrapper));
        styled_category_name = ((AppCompatTextView) hasViews.internalFindViewById(R.id.styled_category_name));
        single_category_img = ((AppCompatImageView) hasViews.internalFindViewById(R.id.single_category_img));
        single_category_name = ((AppCompatTextView) hasViews.internalFindViewById(R.id.single_category_name));
        single_category_desc = ((AppCompatTextView) hasViews.internalFindViewById(R.id.single_category_desc));
        container_emptydataview = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_emptydataview));
        tv_empty_text = ((TextView) hasViews.internalFindViewById(R.id.tv_empty_text));
        // Stored without a cast, so it keeps whatever view type the field declares.
        square = hasViews.internalFindViewById(R.id.square);
        iv_empty_data_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_empty_data_icon));
        // Runs after every lookup, so afterViews can use the bound fields; any field may still be
        // null if its id is missing from the layout.
        afterViews();
    }

    @Override
    public void updateAdapterContent(final ArrayList<?> newContent, final boolean notify) {
        // Moves the adapter update onto the main thread, so callers such as background fetches can
        // pass results in directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooVodFragment_.super.updateAdapterContent(newContent, notify);
            }

        }, 0);
    }

    @Override
    public void updateSearchContents(final ArrayList<?> newSearchResults, final boolean notify) {
        // Search results are also applied on the main thread for the same reason; the notify flag
        // is passed through unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BambooVodFragment_.super.updateSearchContents(newSearchResults, notify);
            }

        }, 0);
    }

    @Override
    public void fetchCategoryEntries() {
        // Fetches the entries in a background task with zero delay, so the main thread is not
        // blocked while the data loads.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BambooVodFragment_.super.fetchCategoryEntries();
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BambooVodFragment_.FragmentBuilder_, BambooVodFragment>
    {


        @Override
        public BambooVodFragment build() {
            // Builds this subclass so that its lifecycle overrides and wiring apply, then attaches
            // the builder's argument bundle.
            BambooVodFragment_ fragment_ = new BambooVodFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
