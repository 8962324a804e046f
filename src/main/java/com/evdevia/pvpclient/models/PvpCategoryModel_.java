/*
 * Keeps one process-wide PvpCategoryModel, wired like PvpBaseModel_ but as a separate instance
 * with its own REST service and preference wrapper; the helper is the shared singleton. Every
 * request method is overridden to run the parent's version as a BackgroundExecutor task. Calls
 * therefore return at once, and callbacks fire on a background thread, not the caller's. Callers
 * that touch views must move back to the main thread themselves.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.services.PvpRestService_;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpCategoryModel_ extends PvpCategoryModel {
  private Context appContext;
  private Object rootFragment;
  private static PvpCategoryModel_ instance;

  private PvpCategoryModel_(Context context) {
    appContext = context;
  }

  private PvpCategoryModel_(Context context, Object rootFragment) {
    this.appContext = context;
    this.rootFragment = rootFragment;
  }

  /**
   * The first caller's application context is kept, and init() runs before return, so useCdnApi is
   * set before any request can be queued.
   */
  public static PvpCategoryModel_ getInstance_(Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new PvpCategoryModel_(context.getApplicationContext());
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

  /**
   * Each task has an empty id and serial and no delay, so two requests may run at the same time
   * against this one instance.
   */
  @Override
  public void getCategoryTree(final String categoryId, final PvpCategoryModelCallback callback, final Object entryFilterObject) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.getCategoryTree(categoryId, callback, entryFilterObject);
        } catch (Throwable e) {
          // The parent already turns Exceptions into fail callbacks, so what reaches here is an
          // Error or an exception thrown from a fail callback; it goes to the default
          // uncaught-exception handler instead of being lost.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  public void getCategoryTree(final String categoryId, final PvpCategoryModelCallback callback, final Object filterObject, final Object entryFilterObject) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.getCategoryTree(categoryId, callback, filterObject, entryFilterObject);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  public void getCategory(final String categoryId, final PvpCategoryModelCallback callback, final Object entryFilterObject, final Map... filterMaps) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.getCategory(categoryId, callback, entryFilterObject, filterMaps);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * filterMaps is passed on as the same array, so the parent still writes idIn into the caller's
   * map, now from the background thread.
   */
  @Override
  public void getCategoriesByIds(final String categoryIds, final PvpCategoryModelCallback callback, final Object entryFilterObject, final Map... filterMaps) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.getCategoriesByIds(categoryIds, callback, entryFilterObject, filterMaps);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  public void verifyPurchaseForCategoryId(final int categoryId, final PvpCategoryPurchaseCallback callback) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.verifyPurchaseForCategoryId(categoryId, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * category and subscription are captured by reference, so changes the caller makes before the
   * task runs are seen by it.
   */
  @Override
  public void verifySubscriptionForCategoryId(final PvpCategory category, final Object subscription, final PvpCategoryPurchaseCallback callback) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PvpCategoryModel_.super.verifySubscriptionForCategoryId(category, subscription, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

}
