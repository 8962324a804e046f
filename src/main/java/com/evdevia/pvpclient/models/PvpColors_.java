/*
 * Lazily creates one process-wide PvpColors instance on the application context and fills in its
 * helper and context before handing it out. Later calls return that same instance whatever context
 * they pass.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpColors_
  extends PvpColors
{

  private static PvpColors_ instance_;
  private Context context_;
  private Object rootFragment_;

  private PvpColors_(Context context) {
    context_ = context;
  }

  private PvpColors_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static PvpColors_ getInstance_(Context context) {
    if (instance_ == null) {
      // The active view-change notifier is detached while the instance is set up and restored
      // afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new PvpColors_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    pvpHelper = PvpHelper_.getInstance_(context_);
    context = context_;
  }

}
