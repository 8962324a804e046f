/*
 * Receives the outcomes of PvpUserModel requests; implementors must supply both userRequestSuccess
 * overloads.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUser;

import java.util.List;

public interface PvpUserModelCallback {
    void userRequestSuccess(PvpUser user);

    void userRequestSuccess(List<PvpUser> watchedUsers);

    void userRequestFail();
}
