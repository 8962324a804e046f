/*
 * Keeps one process-wide PvpBaseModel on the application context and wires its fields by hand. It
 * then runs init(), so the manifest settings are applied before the instance is returned.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpBaseModel_ extends PvpBaseModel {
  private Context appContext;
  private Object rootFragment;
  private static PvpBaseModel_ instance;

  private PvpBaseModel_(Context context) {
    appContext = context;
  }

  private PvpBaseModel_(Context context, Object rootFragment) {
    this.appContext = context;
    this.rootFragment = rootFragment;
  }

  /**
   * Only the first call builds the instance, and contexts passed later are ignored; the
   * view-change notifier is cleared while building and restored after.
   */
  public static PvpBaseModel_ getInstance_(Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new PvpBaseModel_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    sharedPreferences = new SharedPreferences_(appContext);
    pvpHelper = PvpHelper_.getInstance_(appContext);
    context = appContext;
    restService = new PvpRestService_(appContext);
    init();
  }

}
