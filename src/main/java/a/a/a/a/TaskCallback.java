package a.a.a.a;

/**
 * Callback of a background task with its result.
 */
public interface TaskCallback {
    void onResult(Object obj);
}
