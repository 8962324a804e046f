package ai.vfr.monetizationsdk.vastconf;

import retrofit2.Response;

/**
 * The answer to a config request: the parsed config (null when the server answered with an error
 * or nothing) with the raw response, or the failure of the request itself.
 */
public interface VastConfCallback {
    void onVastConfLoaded(VastConfJson model, Response<VastConfJson> response);

    void onVastConfFailed(Throwable t);
}
