/*
 * Fills BambooPlayerOverlayFragment's helpers and EPG overlay view fields, then runs its
 * afterViews once the layout exists. onCreate registers the fragment with a notifier private to it
 * and injects the helpers. onCreateView supplies fragment_bamboo_player_overlay when the base
 * returns no view, and onViewCreated notifies. onViewChanged then binds the fields before calling
 * afterViews. builder() produces instances with their arguments set, and getBean and putBean keep
 * a per-instance map of objects keyed by class.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpColors_;
import com.evdevia.pvpclient.models.PvpHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fragment subclass of BambooPlayerOverlayFragment that injects its beans and binds its view
 * fields, then runs afterViews. newInstance (inherited) and builder() create this class.
 */
public final class BambooPlayerOverlayFragment_ extends BambooPlayerOverlayFragment implements BeanHolder, HasViews, OnViewChangedListener {

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Per-fragment store behind getBean and putBean; it holds one object per class, and a later
   * putBean for the same class replaces the earlier one.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  /**
   * Creating the base class directly would skip the injection and binding done in this subclass.
   */
  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView and after onDestroyView there is no view tree, so every lookup gives
    // null.
    if (contentView_ == null) {
      return null;
    }
    return (T) contentView_.findViewById(id);
  }

  @Override
  public <T> T getBean(Class<T> beanType) {
    // Unknown classes give null; the cast is unchecked, so a wrong entry surfaces only where the
    // result is used.
    return (T) beans_.get(beanType);
  }

  @Override
  public <T> void putBean(Class<T> beanType, T bean) {
    beans_.put(beanType, bean);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the registration inside init_ land on
    // onViewChangedNotifier_; restoring the earlier notifier leaves later registrations elsewhere
    // unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Helpers come from getActivity(), which requires the fragment to be attached; onCreate runs
    // after attachment.
    uiUtils = BambooUiUtils_.getInstance_(getActivity());
    pvpHelper = PvpHelper_.getInstance_(getActivity());
    pvpColors = PvpColors_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Not attached here; the fragment manager places the returned view into the container.
      contentView_ = inflater.inflate(R.layout.fragment_bamboo_player_overlay, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding happens after the base class's onViewCreated, so that method cannot yet read these
    // view fields.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these keeps destroyed views from staying reachable through a fragment that outlives
    // its view; they are bound again on the next onViewCreated.
    contentView_ = null;
    epg_current_channel_logo = null;
    epg_current_channel_number = null;
    epg_full_loading_text = null;
    epg_current_item_name = null;
    epg_current_item_time = null;
    epg_current_item_desc = null;
    epg_current_item_progress = null;
    epg_full_container = null;
    epg_single_container = null;
    player_overlay_container = null;
    channel_schedule_recycler_view = null;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // No casts are written here because the generic return type takes the field's type, so a
    // mismatched view still fails with ClassCastException at assignment.
    epg_current_channel_logo = hasViews.internalFindViewById(R.id.epg_current_channel_logo);
    epg_current_channel_number = hasViews.internalFindViewById(R.id.epg_current_channel_number);
    epg_full_loading_text = hasViews.internalFindViewById(R.id.epg_full_loading_text);
    epg_current_item_name = hasViews.internalFindViewById(R.id.epg_current_item_name);
    epg_current_item_time = hasViews.internalFindViewById(R.id.epg_current_item_time);
    epg_current_item_desc = hasViews.internalFindViewById(R.id.epg_current_item_desc);
    epg_current_item_progress = hasViews.internalFindViewById(R.id.epg_current_item_progress);
    epg_full_container = hasViews.internalFindViewById(R.id.epg_full_container);
    epg_single_container = hasViews.internalFindViewById(R.id.epg_single_container);
    player_overlay_container = hasViews.internalFindViewById(R.id.player_overlay_container);
    channel_schedule_recycler_view = hasViews.internalFindViewById(R.id.channel_schedule_recycler_view);
    // afterViews runs only after all eleven fields are assigned; any that the layout lacks are
    // null.
    afterViews();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BambooPlayerOverlayFragment> {

    @Override
    public BambooPlayerOverlayFragment build() {
      BambooPlayerOverlayFragment_ fragment_ = new BambooPlayerOverlayFragment_();
      // args is the Bundle the builder collected; setting it before returning lets the fragment
      // read it with getArguments(), also after the system recreates it.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
