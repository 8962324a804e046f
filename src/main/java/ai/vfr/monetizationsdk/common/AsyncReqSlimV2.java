/*
 * Queues HTTP requests and sends them through one shared Retrofit client, capping how many are in
 * flight at once. SendWebRequest only enqueues. A main-looper timer started by init drains the
 * queue every 500 ms until the in-flight count reaches the cap. Each Retrofit callback lowers that
 * count and hands a WebResponse to the caller's ResponseCallback. init must run before
 * SendWebRequest, because each queued request captures the retrofit field as it is at that moment.
 */
package ai.vfr.monetizationsdk.common;

import a.a.a.a.ApiService;
import a.a.a.a.ResponseCallback;
import a.a.a.a.WebRequestData;
import a.a.a.a.WebResponse;
import a.a.a.c.Logger;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AsyncReqSlimV2 {

    private static AsyncReqSlimV2 instance;
    private Retrofit retrofit;
    private int maxSimultaneousOnHeavyCPU;
    private int maxSimultaneousRequests;
    private boolean IsHeavyCPU;
    private final String TAG = "AsyncReqSlimV2";
    private Logger logger = Logger.getInstance();


    /**
     * Creates the instance on the first call and returns that same object afterwards, so one init
     * configures the queue, client and cap for every caller.
     */
    public static AsyncReqSlimV2 getInstance() {
        if (instance == null) {
            instance = new AsyncReqSlimV2();
        }
        return instance;
    }


    private int getMaxSimRequests() {
        return (IsHeavyCPU) ? maxSimultaneousOnHeavyCPU : maxSimultaneousRequests;
    }

    /**
     * Nothing is sent here; the request waits for the next timer tick. A null body builds the data
     * without a body, and the dispatcher later picks GET or POST from the request's method field.
     */
    public void SendWebRequest(String url, String body, final ResponseCallback callback) {
        String reqKey = UUID.randomUUID().toString();
        WebRequestData request;
        if (body == null) {
            request = new WebRequestData(retrofit, callback, url);
        } else {
            request = new WebRequestData(retrofit, callback, url, body);
        }
        requestQueue.add(request);
    }


    /**
     * Counts requests handed to Retrofit whose callback has not yet run. It rises on dispatch and
     * falls in both onResponse and onFailure.
     */
    private int executingRequestsCount;
    private final Queue<WebRequestData> requestQueue = new ConcurrentLinkedQueue<WebRequestData>();

    /**
     * Each call builds a new client and posts another 500 ms timer, which then runs alongside any
     * earlier one.
     */
    public void init(final String userAgent, int maxSimReq, int maxSimReqOnHeavyCpu) {
        this.maxSimultaneousRequests = maxSimReq;
        this.maxSimultaneousOnHeavyCPU = maxSimReqOnHeavyCpu;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request newRequest;
                        // Every request gets the given User-Agent, replacing any existing one, and
                        // loses any Accept-Encoding header before it proceeds.
                        newRequest = request.newBuilder()
                                .header("User-Agent", userAgent)
                                .removeHeader("Accept-Encoding")
                                .build();

                        return chain.proceed(newRequest);
                    }
                }).build();

        // Retrofit.Builder needs a base URL to build; each request here passes its own url to the
        // service call.
        retrofit = new Retrofit.Builder().baseUrl("http://dont_ask_me_why.com")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //create a timer that will run every so often and send the next request
        final Handler timerHandler = new Handler(Looper.getMainLooper());
        // The runnable re-posts itself after each run, so dispatch repeats every 500 ms on the
        // main thread; the first run comes 500 ms after init.
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                sendNextWebRequest();

                timerHandler.postDelayed(this, 500);
            }
        };
        timerHandler.postDelayed(timerRunnable, 500);


    }

    private void sendNextWebRequest() {
        try {
            synchronized (requestQueue) {

                // Dispatches as many queued requests as there are free slots. Example: with a cap
                // of 3, 2 in flight and 5 queued, one request is sent this tick and 4 stay queued.
                while (executingRequestsCount < getMaxSimRequests() && requestQueue.size() > 0) {
                    WebRequestData request = requestQueue.poll();
                    if (request == null) {
                        logger.log(TAG, "",
                                "HOW IS THIS POSSSIIIBBBLLEEEE?????", "warn");
                        continue;
                    }

                    ApiService apiService = request.retrofit.create(ApiService.class);   //new service
                    Call<ResponseBody> call = null;
                    // Only an exact "GET" issues a GET; any other method posts the body as a UTF-8
                    // JSON payload.
                    if (request.method.compareTo("GET") == 0) {
                        call = apiService.get(request.url);
                    } else {
                        call = apiService.post(request.url,
                                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.body));
                    }

                    // The count rises before the loop condition is rechecked, so this request
                    // already fills a slot.
                    executingRequestsCount++;
                    call.enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                            String bodyAsString = "";
                            try {
                                // Reading the body consumes it; if the read throws, the callback
                                // still runs with an empty body string.
                                if (response.body() != null) {
                                    bodyAsString = response.body().string();
                                } else {
                                    bodyAsString = "";
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            executingRequestsCount--;

                            WebResponse r = new WebResponse(request.url);
                            r.response = response;
                            r.body = bodyAsString;
                            r.code = response.code();
                            r.successful = response.isSuccessful();
                            request.callback.onResult(r);
                        }

                        @Override
                        public void onFailure(final Call<ResponseBody> call, final Throwable t) {

                            // A failure frees the slot too. Here the WebResponse gets only the url
                            // and the throwable.
                            executingRequestsCount--;

                            WebResponse r = new WebResponse(request.url);
                            r.throwable = t;
                            request.callback.onResult(r);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception ends this tick's loop, but because it is caught here the timer still
            // re-posts and later ticks keep draining the queue.
            logger.log(TAG, "",
                    "Error in sendNextWebRequest: " + e.getMessage() + " " + Log.getStackTraceString(e), "error");
        }
    }

}
