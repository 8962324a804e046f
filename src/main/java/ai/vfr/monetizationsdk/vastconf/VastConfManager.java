package ai.vfr.monetizationsdk.vastconf;

import a.a.a.f.ServerUrls;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads the SDK's config from its server (ServerUrls): GET {base}/vast/conf with the platform,
 * publisher, channel, ad id, app package and SDK version; the answer is a VastConfJson.
 */
public class VastConfManager {

    interface ConfService {
        @GET("vast/conf")
        Call<VastConfJson> getConf(@Query("platform") String platform, @Query("publisher") String publisher,
                                   @Query("channel") String channel, @Query("ad_id") String adId,
                                   @Query("package_name") String packageName, @Query("sdk_version") String sdkVersion);
    }

    public static void LoadConfRequest(String platform, String publisher, String channel, String adId,
                                       String packageName, String sdkVersion, final VastConfCallback callback) {
        Retrofit retrofit;
        try {
            // the main thread, where Retrofit calls back on a device (on a plain JVM it would not)
            retrofit = new Retrofit.Builder().baseUrl(ServerUrls.getBaseUrl() + "/")
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (RuntimeException e) {
            // no usable server address
            callback.onVastConfFailed(e);
            return;
        }
        retrofit.create(ConfService.class).getConf(platform, publisher, channel, adId, packageName, sdkVersion)
                .enqueue(new Callback<VastConfJson>() {
                    @Override
                    public void onResponse(Call<VastConfJson> call, Response<VastConfJson> response) {
                        callback.onVastConfLoaded(response.body(), response);
                    }

                    @Override
                    public void onFailure(Call<VastConfJson> call, Throwable t) {
                        callback.onVastConfFailed(t);
                    }
                });
    }
}
