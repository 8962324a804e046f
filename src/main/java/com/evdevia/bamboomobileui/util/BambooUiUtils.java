/*
 * Holds the mutable state that every screen reads and writes: what is playing (a channel, an entry
 * or a live entry, each with its own setter), the current category with its packages and items,
 * the nav item and its path names, the focus history per tree level, the EPG window and the
 * billing helper. Nothing here keeps the three playing slots consistent with each other, so
 * callers such as the gallery's loadingEntry clear the other two when they set one. Call
 * defineEpgTimeWindow before reading epgStart and epgEnd for a request. Call createNewIabHelper
 * before getIabHelper returns anything but null. The view helpers keep no state.
 */
package com.evdevia.bamboomobileui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.evdevia.bamboomobileui.models.BambooFocusHistoryModel;
import com.evdevia.bamboobilling.iab_utils.InAppBillingHelper;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The app's state shared by every screen (what plays, the current nav item and category, the
 * focus history of the category tree, the EPG window) and small view helpers. One instance for
 * the whole process.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BambooUiUtils {

    @RootContext
    Context context;
    @Bean
    PvpHelper pvpHelper;
    @Bean
    PvpColors pvpColors;

    /**
     * The config's nav item map, whose "type", "value" and "label" keys the gallery reads. It
     * starts empty, so reading any key gives null rather than throwing.
     */
    public HashMap<String, Object> currentNavItem = new HashMap<>();
    /**
     * A raw list; the gallery's loadingEntry replaces it with the entries of the category it plays
     * from, when that category has any.
     */
    public List currentCategoryItems = new ArrayList();
    public String currentCategoryName = "";
    /** The names along the selected category's path ("Root>Movies" gives Root, Movies). */
    public List<String> currentNavigationSlugs = new ArrayList<>();
    /**
     * Null until a channel list or an EPG request answers.
     */
    public ArrayList<PvpChannel> channels;
    /**
     * Set to 1 when the EPG's first page arrives (openPlayActivity).
     */
    public int channelsPageIndex = 0;
    public int channelsTotal = 0;
    /** The EPG window, in epoch seconds. */
    public long epgStart = 0;
    public long epgEnd = 0;
    public boolean adPlayed = false;
    public boolean kidozInterstitialPlaying = false;
    public boolean isPip = false;
    public boolean entryResume = false;

    private PvpChannel currentlyPlayingChannel;
    private PvpEntry currentlyPlayingEntry;
    private PvpLiveEntry currentlyPlayingLiveEntry;
    private PvpCategory currentCategory;
    private List currentCategoryPackages = new ArrayList();
    /** Focus history of the category tree, by tree level. */
    private final HashMap<Integer, BambooFocusHistoryModel> navigationHistory = new HashMap<>();
    private InAppBillingHelper iabHelper;

    public PvpChannel getCurrentlyPlayingChannel() {
        return currentlyPlayingChannel;
    }

    public void setCurrentlyPlayingChannel(PvpChannel channel) {
        currentlyPlayingChannel = channel;
    }

    public PvpEntry getCurrentlyPlayingEntry() {
        return currentlyPlayingEntry;
    }

    public void setCurrentlyPlayingEntry(PvpEntry entry) {
        currentlyPlayingEntry = entry;
    }

    public PvpLiveEntry getCurrentlyPlayingLiveEntry() {
        return currentlyPlayingLiveEntry;
    }

    public void setCurrentlyPlayingLiveEntry(PvpLiveEntry liveEntry) {
        currentlyPlayingLiveEntry = liveEntry;
    }

    public PvpCategory getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(PvpCategory category) {
        currentCategory = category;
    }

    public List getCurrentCategoryPackages() {
        return currentCategoryPackages;
    }

    public void setCurrentCategoryPackages(List packages) {
        currentCategoryPackages = packages;
    }

    public void setCurrentNavItem(HashMap<String, Object> navItem) {
        currentNavItem = navItem;
    }

    public void setCurrentNavigationSlugs(String fullName) {
        // A null name gives an empty path. A name with no '>' gives a one-element path. The
        // ArrayList copy makes the list growable, unlike the fixed-size Arrays.asList.
        currentNavigationSlugs = fullName == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fullName.split(">")));
    }

    public boolean isCurrentNavigationSelected(String slug) {
        // An exact, case-sensitive equals on any level of the path. With "Root>Movies" stored,
        // both "Root" and "Movies" match, but "movies" does not.
        return currentNavigationSlugs.contains(slug);
    }

    /**
     * The same window as PvpChannelModel's requests: 13 hours back with catch-up, otherwise 2,
     * and 4 hours ahead.
     */
    public void defineEpgTimeWindow() {
        // Seconds, not milliseconds. With catch-up on, start is now - 46800 (13 h) and end is now
        // + 14400 (4 h). Without catch-up, start is now - 7200 (2 h).
        long now = System.currentTimeMillis() / 1000;
        epgStart = now - (pvpHelper.getCatchUpEnabled() ? 13 : 2) * 60 * 60;
        epgEnd = now + 4 * 60 * 60;
    }

    public void setEntryResume(boolean resume) {
        entryResume = resume;
    }

    public BambooFocusHistoryModel getNavigationHistory(int treeLevel) {
        // Null when nothing was recorded for that level, or when it was removed or invalidated.
        return navigationHistory.get(treeLevel);
    }

    public void updateNavigationHistory(BambooFocusHistoryModel history) {
        // The level is stored as a string in the model and parsed here, so a non-numeric level
        // throws NumberFormatException. A history for the same level replaces the older one.
        navigationHistory.put(Integer.parseInt(history.getCategoryTreeLevel()), history);
    }

    /**
     * Records the focus at this tree level; what was recorded for deeper levels no longer applies.
     */
    public void invalidateNavigationHistory(int treeLevel, int categoryIndex, String focusedId, int childFocusPosition) {
        // removeIf on the key set removes the entries from the map itself. With levels 0 to 3
        // recorded and treeLevel 1, levels 2 and 3 go, 0 stays, and 1 is replaced on the next
        // line.
        navigationHistory.keySet().removeIf(level -> level > treeLevel);
        navigationHistory.put(treeLevel, new BambooFocusHistoryModel(String.valueOf(treeLevel), categoryIndex, focusedId, childFocusPosition));
    }

    public void removeFocusHistory(int treeLevel) {
        navigationHistory.remove(treeLevel);
    }

    public void closeKeyboard(Context context) {
        // Only an Activity has a focused view to take the window token from. For any other
        // context, or when nothing has focus, the keyboard is left as it is.
        View focused = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void fadeIn(View view) {
        // Alpha drops to 0 before the view becomes visible, so it never flashes at full opacity.
        // setListener(null) clears a listener that an earlier animation on the same view's
        // animator may have left.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).setListener(null);
    }

    public void fadeOut(View view) {
        // The view keeps its layout space during the 300 ms fade and becomes GONE only when the
        // animation ends.
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> view.setVisibility(View.GONE));
    }

    public Bitmap getBitmapFromView(View view) {
        // Both sizes are at least 1 because Bitmap.createBitmap throws for a zero width or height,
        // as on a view not yet laid out. The view is drawn at its current size and state.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getScreenWidth() {
        // The system resources give the whole display's metrics without a context, so these can be
        // static. They ignore the window's own size, for example in split screen.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Scales the colour's red, green and blue by factor (0.5 gives a darker shade).
     */
    public int manipulateColor(int color, float factor) {
        // Alpha is kept as it is. With 0xFF804020 and factor 0.5 the result is 0xFF402010 (128 to
        // 64, 64 to 32, 32 to 16). A factor above 1 brightens but is capped: 200 × 1.5 = 300 gives
        // 255.
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255),
                Math.min(Math.round(Color.blue(color) * factor), 255));
    }

    /** Tints the loader with the config's primary colour. */
    public void setupProgressLoaderTheme(ProgressBar progressBar) {
        // A null bar is ignored.
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(pvpColors.getParsingColorFromConfig("primaryColor")));
        }
    }

    /**
     * Starts the billing helper; the listener hears when it is set up and then takes it from
     * getIabHelper().
     */
    public void createNewIabHelper(InAppBillingHelper.OnIabSetupFinishedListener listener, Activity activity) {
        // Each call builds a new helper with the config's RSA public key and replaces the stored
        // one. getIabHelper hands out the new helper at once, even before its setup has finished.
        iabHelper = new InAppBillingHelper(activity, pvpHelper.getApplicationRsaPublicKey());
        iabHelper.startSetup(listener);
    }

    public InAppBillingHelper getIabHelper() {
        return iabHelper;
    }
}
