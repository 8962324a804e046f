/*
 * Receives the outcome of PvpChannelModel requests: a list, one channel, an EPG page with its
 * total, a schedule, or a failure without error details.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpChannel;

import java.util.ArrayList;

public interface PvpChannelModelCallback {

    void channelRequestSuccess(ArrayList<PvpChannel> channels);

    void channelRequestSuccess(PvpChannel channel);

    void channelEpgRequestSuccess(ArrayList<PvpChannel> channels,int totalCount);

    void channelScheduleRequestSuccess(PvpChannel channel);

    void channelRequestFail();
}
