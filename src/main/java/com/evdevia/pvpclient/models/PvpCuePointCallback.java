/*
 * Listener for cue point lookups, with single, list and list-with-meta success forms plus one
 * failure hook; the entry model's cue point fetch calls the meta variant.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCuePoint;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.List;

public interface PvpCuePointCallback
{
    void cuepointRequestSuccess(PvpCuePoint cuepoint);
    void cuepointRequestSuccess(List<PvpCuePoint> cuepointList);
    void cuepointRequestSuccessWithMeta(List<PvpCuePoint> cuepointList, PvpMeta meta);
    void cuepointRequestFail();
}
