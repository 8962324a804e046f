// Stand-in for ExoPlayer's extension-cronet (com.google.android.exoplayer2.ext.cronet.CronetDataSource), not
// served at 2.14.2. Its Factory hands every request on to ExoPlayer's DefaultHttpDataSource (the HTTP stack of
// the platform) instead of the Cronet engine it is given.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.chromium.net.CronetEngine;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSource {

    private CronetDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {

        private final DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();

        public Factory(CronetEngine cronetEngine, Executor executor) {
        }

        @Override
        public HttpDataSource createDataSource() {
            return httpFactory.createDataSource();
        }

        @Override
        public HttpDataSource.RequestProperties getDefaultRequestProperties() {
            return httpFactory.getDefaultRequestProperties();
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            httpFactory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }
    }
}
