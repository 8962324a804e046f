package a.a.a.a;

import android.content.Context;

/**
 * The task that gets the advertising id (AdIdGetter) with the given context and hands it to the callback.
 */
public class AdIdTask implements Runnable {
    private final AdIdGetter adGetter;
    private final Context context;
    private final TaskCallback callback;

    public AdIdTask(AdIdGetter adGetter, Context context, TaskCallback callback) {
        this.adGetter = adGetter;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        adGetter.setContext(context);
        callback.onResult(adGetter.getAdId());
    }
}
