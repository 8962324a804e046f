package com.evdevia.pvpclient.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Result of PvpUserModel.getIflixVoucher: the whole answer of iflix/{userId}.
 */
public interface PvpIflixModelCallback {
    void voucherRequestSuccess(JsonNode response);

    void voucherRequestFail();
}
