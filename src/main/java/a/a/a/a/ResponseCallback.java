package a.a.a.a;

/**
 * Told the outcome of one queued request (AsyncReqSlimV2).
 */
public interface ResponseCallback {
    void onResult(WebResponse webResponse);
}
