/*
 * Checks how PvpColors resolves a colour key: with no config it falls back to the app's colour
 * resources, and a two-key lookup gives the second key's colour. The transparency variant keeps
 * the RGB and sets the alpha; once the config holds the background colour, the secondary
 * background resolves to that value.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.graphics.Color;

import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PvpColorsTest {

    @Test
    public void colourFromConfigElseFromResources() {
        Context context = RuntimeEnvironment.getApplication();
        PvpHelper_ helper = PvpHelper_.getInstance_(context);
        PvpColors_ colors = PvpColors_.getInstance_(context);

        // A null config forces every lookup down the resource path.
        helper.setConfig(null);
        assertEquals(context.getColor(R.color.BambooBackgroundColor), colors.getParsingColorFromConfig(PvpColors.SECONDARY_BACKGROUND_COLOR));
        // With nothing configured for the play-page key, the two-key lookup returns what the
        // fallback key gives.
        assertEquals(colors.getParsingColorFromConfig(PvpColors.PRIMARY_TEXT_COLOR),
                colors.getParsingColorFromConfig(PvpColors.PLAY_PAGE_PRIMARY_TEXT_COLOR, PvpColors.PRIMARY_TEXT_COLOR));
        // 50 percent becomes alpha 0x7f (127, half of 255 rounded down), which replaces the top
        // byte while the low 24 RGB bits stay.
        assertEquals(colors.getParsingColorFromConfig(PvpColors.BACKGROUND_COLOR) & 0xffffff | 0x7f000000,
                colors.getParsingColorTransparencyFromConfig(PvpColors.BACKGROUND_COLOR, 50));

        PvpConfig config = new PvpConfig();
        config.mobile = new HashMap<>();
        // The value is stored without a leading '#', and the expected colour is parsed from
        // "#123456", so the lookup adds the '#'.
        config.mobile.put(PvpColors.BACKGROUND_COLOR, "123456");
        // Serialised and parsed again, so the config goes through the same parsing the app uses.
        helper.setConfig(PvpConfig.parseFromString(config.toString()));
        assertEquals(Color.parseColor("#123456"), colors.getParsingColorFromConfig(PvpColors.SECONDARY_BACKGROUND_COLOR));
    }
}
