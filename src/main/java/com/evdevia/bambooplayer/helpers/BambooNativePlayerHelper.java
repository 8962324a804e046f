package com.evdevia.bambooplayer.helpers;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

/**
 * Helper class for Exoplayer
 * Provides resources and instantiates Player for Exoplayer
 */
public class BambooNativePlayerHelper {
    /***
     * Cached HTTP data source factory and download directory
     */
    private static HttpDataSource.Factory httpDataSourceFactory;
    /**
     * Resolved once by getDownloadDirectory and reused by every later call.
     */
    private static File downloadDirectory;

    public static SimpleExoPlayer downloadPlayerInstance;

    /**
     * Provides DataSourceFactory instance
     *
     * @param context Application context
     * @return DataSourceFactory instance
     */
    static DataSource.Factory buildDataSourceFactory(Context context, String packageName) {
        // Wraps the HTTP factory so that non-HTTP URIs such as files, assets and content URIs can
        // be read too.
        return new DefaultDataSourceFactory(context, buildHttpDataSourceFactory(context, packageName));
    }

    /**
     * Whether a {@link org.chromium.net.CronetEngine}-based HttpDataSource.Factory should be tried first
     */
    public static boolean useCronetEngine = true;

    /**
     * Provides HttpDataSoruceFactory instance
     *
     * @param context      Application context
     * @param packageName  Application name used for the user agent
     * @return HttpDataSourceFactory
     */
    public static HttpDataSource.Factory buildHttpDataSourceFactory(Context context, String packageName) {
        // Built once and cached statically; later calls ignore their context and packageName, so
        // the first caller fixes the user agent.
        if (httpDataSourceFactory != null) {
            return httpDataSourceFactory;
        }

        // Any Cronet build failure is swallowed, leaving the field null so the default stack below
        // is used.
        try {
            if (useCronetEngine) {
                CronetEngine cronetEngine = new CronetEngine.Builder(context).build();
                if (cronetEngine != null) {
                    httpDataSourceFactory = new CronetDataSource.Factory(cronetEngine, Executors.newSingleThreadExecutor());
                }
            }
        } catch (Exception e) {

        }
        // Falls back to the default HTTP stack when Cronet is disabled or unavailable
        if (httpDataSourceFactory == null) {

            // This replaces the process-wide default cookie handler; cookies are accepted only
            // from the server that set them.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);

            httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, packageName));
        }
        return httpDataSourceFactory;
    }

    /**
     * Minimum and maximum are both 25000 ms, so the buffer target is a fixed 25 s. Playback starts
     * or resumes once 3 s are buffered.
     */
    static int MIN_BUFFER_DURATION = 25000;
    static int MAX_BUFFER_DURATION = 25000;
    static int MIN_PLAYBACK_START_BUFFER = 3000;
    static int MIN_PLAYBACK_RESUME_BUFFER = 3000;


    /**
     * Media item creation
     *
     * @param videoContentUri     Uri of main video
     * @param drmScheme           Drm UUID (if applicable)
     * @param drmLicenseUrl       Drm Url (if applicable)
     * @param disableAds          A Flag to inform if Ads should be played
     * @param videoAdUris         Array of Ad Uris
     * @return MediaItem built with parameters
     */
    public static MediaItem createMediaItem(Uri videoContentUri, UUID drmScheme,
                                            String drmLicenseUrl, boolean disableAds, String... videoAdUris) {
        // Only the content types listed below are accepted; any other value throws
        // IllegalStateException.
        int contentType = Util.inferContentType(videoContentUri);
        MediaItem.Builder mOpenedMediaItem = new MediaItem.Builder().setUri(videoContentUri);
        switch (contentType) {
            case 0:
                mOpenedMediaItem.setMimeType("application/dash+xml");
                break;
            case 1:
                mOpenedMediaItem.setMimeType("application/vnd.ms-sstr+xml");
                break;
            case 2:
                mOpenedMediaItem.setMimeType("application/x-mpegURL");
                break;
            case 4:
                mOpenedMediaItem.setMimeType("application");
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

        // Only the first ad URI is used; ads are skipped when disabled, when the array is null or
        // empty, or when its first entry is null.
        if (!disableAds && videoAdUris != null && videoAdUris.length > 0 && videoAdUris[0] != null) {
            mOpenedMediaItem.setAdTagUri(Uri.parse(videoAdUris[0]));
        }
        // DRM is set only with both a scheme and a non-empty license URL. On API 18 and below the
        // item is built without DRM settings.
        if (drmScheme != null && drmLicenseUrl != null && drmLicenseUrl.length() > 0) {
            if (Util.SDK_INT > 18) { // Supported by framework only on API levels 19+.
                mOpenedMediaItem.setDrmLicenseUri(drmLicenseUrl)
                        .setDrmUuid(drmScheme)
                        .setDrmMultiSession(true);
            }
        }

        return mOpenedMediaItem.build();
    }


    /**
     * Provide TrackSelector object
     *
     * @param context Application Context
     * @return Track Selector
     */
    public static DefaultTrackSelector getTrackSelector(Context context) {
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(context)
                .setAllowMultipleAdaptiveSelections(true)
                .build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        return trackSelector;
    }

    /**
     * Provide Load Control object
     *
     * @param context Application Context
     * @return Load Control
     */
    public static LoadControl getLoadControl(Context context) {
        // Time thresholds take priority over the byte target, so buffering follows the durations
        // above.
        return new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(
                        MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
                .setPrioritizeTimeOverSizeThresholds(true).build();
    }



    /**
     * Returns a download directory for downloading media. The download directory is the
     * {@link Context#getExternalFilesDir(String)} or {@link Context#getFilesDir()} if the former is
     * not available.
     */
    private static synchronized File getDownloadDirectory(Context context) {
        // synchronized so concurrent first calls agree on a single directory.
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * A null write sink makes the cache read-only. FLAG_IGNORE_CACHE_ON_ERROR falls back to
     * upstream when a cache read fails.
     */
    private static CacheDataSource.Factory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

}
