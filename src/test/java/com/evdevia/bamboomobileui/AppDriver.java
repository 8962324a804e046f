package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity, then follows
 * the app on its own: every activity it starts is built and resumed, a result goes back to the
 * activity that asked for it, and the main looper runs (its clock moving on) while background
 * work finishes, until nothing new happens for a while. It also does the parts of a device that
 * Robolectric lacks: a fresh process for each launch (the app's shared beans and the VAST SDK's
 * singletons, kept in static fields, start anew), the device's ANDROID_ID, which the sign-in
 * sends as the device id, the start of the content providers the manifest declares (Firebase
 * starts itself in one), and the D-pad's move of the focus when no view takes the key.
 */
public class AppDriver {

    /** Every activity the app reached, in order; the last one is on top. */
    public final List<Activity> activities = new ArrayList<>();
    /** Every intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** Pairs of a caller and the activity it started for a result. */
    private final List<Activity[]> awaitingResult = new ArrayList<>();

    public Activity launch() {
        return launch(null);
    }

    /** Starts the launcher activity with the given intent (a link's ACTION_VIEW and data), or with the launcher's own. */
    public Activity launch(Intent intent) {
        freshProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-1");
        startContentProviders();
        Intent launcher = intent != null ? intent : RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activities.add(Robolectric.buildActivity(activityClass(launcher), launcher).setup().get());
        return settle();
    }

    /** Drops the shared beans (the static instance_ of the generated classes) of an earlier launch. */
    private void freshProcess() {
        try {
            Path classes = Paths.get("target", "classes");
            try (Stream<Path> files = Files.walk(classes.resolve("com/evdevia"))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                    String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    for (Field field : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                        if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
            // the embedded VAST SDK's singletons
            for (String name : new String[]{"ai.vfr.monetizationsdk.vastsdk.VastManager", "ai.vfr.monetizationsdk.common.AsyncReqSlimV2", "a.a.a.c.c"}) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void startContentProviders() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app until it has been quiet for a second of real time and of its own clock (at most
     * 30 s): nothing new on the main looper and none of the app's background work (its @Background
     * methods) under way. A slow machine thus still runs what the app posted for a moment later.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30_000;
        int quietRounds = 0; // each round moves the app's clock on by 100 ms
        while (System.currentTimeMillis() < deadline && (System.currentTimeMillis() - quietSince < 1000 || quietRounds < 10)) {
            Watchdog.lastRound = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quietRounds++;
            if (followStartedActivity() || deliverResults() || !shadowOf(Looper.getMainLooper()).isIdle() || backgroundWorkRuns()) {
                quietSince = System.currentTimeMillis();
                quietRounds = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return top();
    }

    /** Prints every thread's stack once the main thread has been stuck in a settle round for two minutes, so a hang in CI names its cause. */
    static class Watchdog {
        static volatile long lastRound = System.currentTimeMillis();

        static {
            Thread watch = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(10_000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastRound > 120_000) {
                        lastRound = System.currentTimeMillis();
                        Thread.getAllStackTraces().forEach((thread, stack) -> {
                            System.out.println("stuck: " + thread.getName() + " " + thread.getState());
                            for (StackTraceElement frame : stack) System.out.println("stuck:     at " + frame);
                        });
                    }
                }
            }, "AppDriver watchdog");
            watch.setDaemon(true);
            watch.start();
        }
    }

    private static boolean backgroundWorkRuns() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        return background.getActiveCount() > 0 || !background.getQueue().isEmpty();
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(0);
    }

    private boolean followStartedActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity caller = activities.get(i);
            ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
            if (next == null) {
                continue;
            }
            started.add(next.intent);
            if (next.intent.getComponent() == null) {
                return true; // another app's screen (browser, store): nothing to build here
            }
            Activity activity = Robolectric.buildActivity(activityClass(next.intent), next.intent).setup().get();
            activities.add(activity);
            if (next.requestCode >= 0) {
                awaitingResult.add(new Activity[]{caller, activity});
            }
            return true;
        }
        return false;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean deliverResults() {
        for (Activity[] pending : new ArrayList<>(awaitingResult)) {
            if (pending[1].isFinishing()) {
                awaitingResult.remove(pending);
                shadowOf(pending[0]).receiveResult(pending[1].getIntent(), shadowOf(pending[1]).getResultCode(), shadowOf(pending[1]).getResultIntent());
                return true;
            }
        }
        return false;
    }

    /**
     * Presses a remote's key on the activity on top. A D-pad key that no view takes moves the focus
     * to the next focusable view that way, as the window's view root does on a device.
     */
    public void pressKey(int keyCode) {
        Activity activity = top();
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            View focused = activity.getWindow().getDecorView().findFocus();
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** The fragments shown in the activity on top, children included. */
    public List<String> visibleFragments() {
        List<String> names = new ArrayList<>();
        if (top() instanceof FragmentActivity) {
            collectFragments(((FragmentActivity) top()).getSupportFragmentManager().getFragments(), names);
        }
        return names;
    }

    private void collectFragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                collectFragments(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    /** The texts on screen in the activity on top. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
