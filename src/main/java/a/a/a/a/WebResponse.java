package a.a.a.a;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The outcome of one request: the response with its body text, code and success, or the
 * throwable of a request that failed on the way.
 */
public class WebResponse {
    public final String url;
    public Response<ResponseBody> response;
    public String body;
    public int code;
    public boolean successful;
    public Throwable throwable;

    public WebResponse(String url) {
        this.url = url;
    }
}
