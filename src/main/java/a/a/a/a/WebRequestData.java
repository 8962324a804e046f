package a.a.a.a;

import retrofit2.Retrofit;

/**
 * One queued request of AsyncReqSlimV2: a GET of url, or with a body a POST of it (JSON).
 */
public class WebRequestData {
    public final Retrofit retrofit;
    public final ResponseCallback callback;
    public final String url;
    public final String body;
    public final String method;

    public WebRequestData(Retrofit retrofit, ResponseCallback callback, String url) {
        this(retrofit, callback, url, null, "GET");
    }

    public WebRequestData(Retrofit retrofit, ResponseCallback callback, String url, String body) {
        this(retrofit, callback, url, body, "POST");
    }

    private WebRequestData(Retrofit retrofit, ResponseCallback callback, String url, String body, String method) {
        this.retrofit = retrofit;
        this.callback = callback;
        this.url = url;
        this.body = body;
        this.method = method;
    }
}
