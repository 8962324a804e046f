/*
 * Gives typed access to one private Android preferences file named "SharedPreferences". Reads go
 * through the outer class: each of its key methods binds one key to its type and to the value
 * returned while that key is unset. Writes go through the nested editor returned by edit(). Its
 * methods name the same keys with no defaults and return the editor, so several puts can be
 * chained before the batch is applied. The two sides share only the key strings and types, so a
 * key must be spelled and typed the same way in both.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Shared preferences.
 */
public final class SharedPreferences_ extends SharedPreferencesHelper {

   /**
    * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone. Every instance, built
    * from any of the app's Contexts, reads and writes the same file.
    */
   public SharedPreferences_(Context context) {
      super(context.getSharedPreferences("SharedPreferences", 0));
   }

   /**
    * Builds a new editor on each call. Pending writes stay inside that editor and are not visible
    * to reads until it is applied; two editors do not share their pending changes.
    */
   public SharedPreferencesEditor_ edit() {
      return new SharedPreferencesEditor_(getSharedPreferences());
   }

   /**
    * The default is only returned, never stored. A key that has never been written, or that has
    * been removed, reads as the default again.
    */
   public StringPrefField ks() {
      return stringField("ks", "");
   }

   public StringPrefField token() {
      return stringField("token", "");
   }

   public StringPrefField loggedInUserId() {
      return stringField("loggedInUserId", "");
   }

   public StringPrefField currentUser() {
      return stringField("currentUser", "");
   }

   /**
    * Stored as a long, and the editor side writes it with longField. Keep the two in step, because
    * reading a key saved under another type makes Android throw ClassCastException.
    */
   public LongPrefField serverTimeOffset() {
      return longField("serverTimeOffset", 0L);
   }

   public BooleanPrefField serverTimeOffsetEnabled() {
      return booleanField("serverTimeOffsetEnabled", false);
   }

   /**
    * Defaults to true, unlike most flags here, so it reads as enabled until false is written;
    * notificationsEnabled below behaves the same way.
    */
   public BooleanPrefField isPipEnabled() {
      return booleanField("isPipEnabled", true);
   }

   public BooleanPrefField notificationsEnabled() {
      return booleanField("notificationsEnabled", true);
   }

   public StringPrefField currentCountry() {
      return stringField("currentCountry", "");
   }

   public StringPrefField currentCountryGps() {
      return stringField("currentCountryGps", "");
   }

   public StringPrefField userDeviceId() {
      return stringField("userDeviceId", "");
   }

   public StringPrefField userAdvertisingId() {
      return stringField("userAdvertisingId", "");
   }

   public StringPrefField loggedInUserPass() {
      return stringField("loggedInUserPass", "");
   }

   public BooleanPrefField isLoggedIn() {
      return booleanField("isLoggedIn", false);
   }

   /**
    * One of the few string keys with a non-empty default; it is returned until some value is saved
    * under this key.
    */
   public StringPrefField pvpServerBaseUrl() {
      return stringField("pvpServerBaseUrl", "https:///pvp.example");
   }

   public StringPrefField pvpInstanceId() {
      return stringField("pvpInstanceId", "");
   }

   public StringPrefField pvpCdnBaseUrl() {
      return stringField("pvpCdnBaseUrl", "");
   }

   public StringPrefField pvpServerConfigStr() {
      return stringField("pvpServerConfigStr", "");
   }

   public BooleanPrefField debugEnabled() {
      return booleanField("debugEnabled", false);
   }

   public StringPrefField currentLanguage() {
      return stringField("currentLanguage", "");
   }

   /**
    * Falls back to "en", while currentLanguage above falls back to an empty string. A caller can
    * therefore tell a language that was never chosen apart from the default one.
    */
   public StringPrefField defaultLanguage() {
      return stringField("defaultLanguage", "en");
   }

   public BooleanPrefField rtlEnabled() {
      return booleanField("rtlEnabled", false);
   }

   public BooleanPrefField hasVisitedApp() {
      return booleanField("hasVisitedApp", false);
   }

   public BooleanPrefField developmentMode() {
      return booleanField("developmentMode", false);
   }

   public BooleanPrefField onBoardingVisited() {
      return booleanField("onBoardingVisited", false);
   }

   public BooleanPrefField epgPreviewTooltip() {
      return booleanField("epgPreviewTooltip", false);
   }

   public StringPrefField purchasesSharedSecret() {
      return stringField("purchasesSharedSecret", "");
   }

   public StringPrefField currentlyPlayingItemId() {
      return stringField("currentlyPlayingItemId", "");
   }

   /**
    * Reads "channel" while unset, so code that branches on the type sees a channel until some
    * other type is written.
    */
   public StringPrefField currentlyPlayingItemType() {
      return stringField("currentlyPlayingItemType", "channel");
   }

   /**
    * Also defaults to "channel" rather than an empty string, so emptiness cannot be used to detect
    * that nothing was saved here.
    */
   public StringPrefField userPurchases() {
      return stringField("userPurchases", "channel");
   }

   public StringPrefField userHistoryCache() {
      return stringField("userHistoryCache", "");
   }

   public StringPrefField epgPreCacheData() {
      return stringField("epgPreCacheData", "");
   }

   /**
    * Long with default 0, so an unset timestamp compares as older than any positive epoch time.
    */
   public LongPrefField configFetchedTimeStamp() {
      return longField("configFetchedTimeStamp", 0L);
   }

   public BooleanPrefField appReviewRequested() {
      return booleanField("appReviewRequested", false);
   }

   /**
    * The only int key, so it must be written through the editor's intField method to keep the
    * stored type matching.
    */
   public IntPrefField appSessionCount() {
      return intField("appSessionCount", 0);
   }

   /**
    * Each method returns a field whose put or remove hands back this editor, so calls can be
    * chained; nothing reaches the file until apply() is called on the editor.
    */
   public static final class SharedPreferencesEditor_ extends EditorHelper<SharedPreferencesEditor_> {

      /**
       * Package-private, so code outside this package can get an editor only through edit() on the
       * reader class.
       */
      SharedPreferencesEditor_(android.content.SharedPreferences preferences) {
         super(preferences);
      }

      /**
       * Key strings here must match the reader methods exactly. A misspelled key writes to a
       * separate entry that the reader never sees.
       */
      public StringPrefEditorField<SharedPreferencesEditor_> ks() {
         return stringField("ks");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> token() {
         return stringField("token");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> loggedInUserId() {
         return stringField("loggedInUserId");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentUser() {
         return stringField("currentUser");
      }

      /**
       * Long-typed to match the reader's longField for the same key.
       */
      public LongPrefEditorField<SharedPreferencesEditor_> serverTimeOffset() {
         return longField("serverTimeOffset");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> serverTimeOffsetEnabled() {
         return booleanField("serverTimeOffsetEnabled");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> isPipEnabled() {
         return booleanField("isPipEnabled");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> notificationsEnabled() {
         return booleanField("notificationsEnabled");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentCountry() {
         return stringField("currentCountry");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentCountryGps() {
         return stringField("currentCountryGps");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> userDeviceId() {
         return stringField("userDeviceId");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> userAdvertisingId() {
         return stringField("userAdvertisingId");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> loggedInUserPass() {
         return stringField("loggedInUserPass");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> isLoggedIn() {
         return booleanField("isLoggedIn");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> pvpServerBaseUrl() {
         return stringField("pvpServerBaseUrl");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> pvpInstanceId() {
         return stringField("pvpInstanceId");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> pvpCdnBaseUrl() {
         return stringField("pvpCdnBaseUrl");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> pvpServerConfigStr() {
         return stringField("pvpServerConfigStr");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> debugEnabled() {
         return booleanField("debugEnabled");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentLanguage() {
         return stringField("currentLanguage");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> defaultLanguage() {
         return stringField("defaultLanguage");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> rtlEnabled() {
         return booleanField("rtlEnabled");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> hasVisitedApp() {
         return booleanField("hasVisitedApp");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> developmentMode() {
         return booleanField("developmentMode");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> onBoardingVisited() {
         return booleanField("onBoardingVisited");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> epgPreviewTooltip() {
         return booleanField("epgPreviewTooltip");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> purchasesSharedSecret() {
         return stringField("purchasesSharedSecret");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentlyPlayingItemId() {
         return stringField("currentlyPlayingItemId");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> currentlyPlayingItemType() {
         return stringField("currentlyPlayingItemType");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> userPurchases() {
         return stringField("userPurchases");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> userHistoryCache() {
         return stringField("userHistoryCache");
      }

      public StringPrefEditorField<SharedPreferencesEditor_> epgPreCacheData() {
         return stringField("epgPreCacheData");
      }

      public LongPrefEditorField<SharedPreferencesEditor_> configFetchedTimeStamp() {
         return longField("configFetchedTimeStamp");
      }

      public BooleanPrefEditorField<SharedPreferencesEditor_> appReviewRequested() {
         return booleanField("appReviewRequested");
      }

      /**
       * Int-typed to match appSessionCount on the reader. Incrementing means reading, adding one
       * and putting the result back, since nothing here does it in one step.
       */
      public IntPrefEditorField<SharedPreferencesEditor_> appSessionCount() {
         return intField("appSessionCount");
      }
   }
}
