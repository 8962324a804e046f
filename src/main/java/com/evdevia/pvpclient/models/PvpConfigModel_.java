/*
 * Singleton wrapper around the config model that wires its preferences, helper, context and REST
 * service on first use. Each fetch method is moved onto a background task: every override calls
 * the parent's version inside BackgroundExecutor, so callbacks run off the caller's thread.
 * Anything thrown goes to the default uncaught-exception handler instead of back to the caller.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpConfigModel_
  extends PvpConfigModel
{

  private static PvpConfigModel_ instance_;
  private Context context_;
  private Object rootFragment_;

  private PvpConfigModel_(Context context) {
    context_ = context;
  }

  private PvpConfigModel_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
  }

  public static PvpConfigModel_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is stored, and later calls reuse this first instance whatever
      // context they pass.
      instance_ = new PvpConfigModel_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    sharedPreferences = new SharedPreferences_(context_);
    pvpHelper = PvpHelper_.getInstance_(context_);
    context = context_;
    restService = new PvpRestService_(context_);
    init();
  }

  @Override
  public void initConfig() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          // The parent's no-argument initConfig calls initConfig(String) on this object, which is
          // overridden here, so the work hops to another background task. The getConfig call
          // inside initConfig(String, callback) hops the same way.
          PvpConfigModel_.super.initConfig();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public void initConfig(final String baseUrl) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PvpConfigModel_.super.initConfig(baseUrl);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public void initConfig(final String baseUrl, final PvpConfigModelCallback callback) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PvpConfigModel_.super.initConfig(baseUrl, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public void getConfig(final PvpConfigModelCallback callback) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          // invalidateConfig also lands here through getConfig(null), so periodic refetches are
          // queued rather than run on the calling thread.
          PvpConfigModel_.super.getConfig(callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

}
