package com.evdevia.bamboomobileui.util;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * The Cast framework's options, named in the manifest (the play page's CastContext needs them):
 * the receiver application is the one the config names (player.flashvars.chromecast.applicationID).
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(PvpHelper_.getInstance_(context).getCastAppId())
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
