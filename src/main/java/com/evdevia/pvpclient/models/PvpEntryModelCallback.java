/*
 * Receives the outcomes of entry requests: a list, one entry, a list with its paging meta, or a
 * failure with no detail.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.List;

/**
 * Results of PvpEntryModel's entry requests.
 */
public interface PvpEntryModelCallback {
    void entryRequestSuccess(List<PvpEntry> entries);

    void entryRequestSuccess(PvpEntry entry);

    void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta);

    void entryRequestFail();
}
