package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpResult;

import java.util.List;

/**
 * Results of the live entry requests (PvpLiveEntryModel, PvpEntryModel.createLiveEntry).
 */
public interface PvpLiveEntryModelCallback {
    void liveEntryRequestSuccess(PvpLiveEntry entry);

    void liveEntryRequestSuccess(List<PvpLiveEntry> entries);

    /** One result per entry asked about: id and "true"/"false". */
    void liveEntryIsLiveRequestSuccess(List<PvpResult> results);

    void liveEntryCreateRequestSuccess(PvpLiveEntry entry);

    void liveEntryRequestFail();
}
