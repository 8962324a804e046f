/*
 * Wraps the user endpoints of the REST service: fetching, registering and updating users, password
 * recovery, account deletion, purchase finalisation and restore, a voucher lookup and a ping. Each
 * method runs synchronously on the caller's thread and reports through a callback interface.
 * getCurrentUser and updateUser store the returned user in pvpHelper, and getCurrentUser also adds
 * this device to the user when its token is missing. finalizePurchase posts the encrypted purchase
 * and reports the result only after PvpUserPurchaseModel has refreshed its purchase state.
 */
package com.evdevia.pvpclient.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evdevia.pvpclient.objects.PvpEncryptedData;
import com.evdevia.pvpclient.objects.PvpResult;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestClientException;

public class PvpUserModel extends PvpBaseModel {

    /**
     * Not assigned in this class; it must be set before finalizePurchase, which is the only method
     * that uses it.
     */
    PvpUserPurchaseModel userPurchaseModel;

    public interface PvpUserDeleteCallback {
        void userDeleteSuccess();
        void userDeleteFailed(String message);
    }

    /**
     * callback must be non-null. Only a RestClientException becomes userRequestFail; any other
     * exception type propagates to the caller.
     */
    public void getUser(String userId, PvpUserModelCallback callback) {
        try {
            PvpUser user = PvpUser.parseOneFromJsonNode(restService.get("user/" + userId, sharedPreferences.pvpInstanceId().get()).get("data"));
            if(user != null) {
                PvpHelper.pvpLog("USER_MODEL", user, PvpHelper.logType.info, false);
                callback.userRequestSuccess(user);
            } else {
                callback.userRequestFail();
            }
        } catch (RestClientException e) {
            callback.userRequestFail();
        }
    }

    /**
     * Returns false when a user parses, and true when the response holds no user or a
     * RestClientException occurs, the inverse of a found flag.
     */
    public boolean getUser(String userId) {
        try {
            PvpUser user = PvpUser.parseOneFromJsonNode(restService.get("user/" + userId, sharedPreferences.pvpInstanceId().get()).get("data"));
            if(user != null) {
                PvpHelper.pvpLog("USER_MODEL", user, PvpHelper.logType.info, false);
                return false;
            } else {
                return true;
            }
        } catch (RestClientException e) {
            return true;
        }
    }

    /**
     * Passes the whole response to the callback, not its "data" node.
     */
    public void getIflixVoucher(String userId, PvpIflixModelCallback callback) {
        try {
            JsonNode iflixResponse = restService.get("iflix/" + userId, sharedPreferences.pvpInstanceId().get());
            if(iflixResponse != null) {

                PvpHelper.pvpLog("USER_MODEL", iflixResponse, PvpHelper.logType.info, false);
                callback.voucherRequestSuccess(iflixResponse);
            } else {
                callback.voucherRequestFail();
            }
        } catch (RestClientException e) {
            callback.voucherRequestFail();
        }
    }

    /**
     * Order matters: the helper's current user is set before the device check, whose update may
     * replace it again, and only after that is the callback told.
     */
    public void getCurrentUser(PvpUserModelCallback callback) {
        try {
            PvpUser user = PvpUser.parseOneFromJsonNode(restService.get("user/0", sharedPreferences.pvpInstanceId().get()).get("data"));
            if(user != null) {
                PvpHelper.pvpLog("USER_MODEL", user, PvpHelper.logType.info, false);
                pvpHelper.setCurrentUser(user);

                validateDeviceAssociation(user);

                if(callback != null) {
                    callback.userRequestSuccess(user);
                }
            } else if (callback != null) {
                callback.userRequestFail();
            }
        } catch (RestClientException e) {
            if(callback != null) {
                callback.userRequestFail();
            }
        }
    }

    /**
     * Compares each token's "udid" with this device's id, ignoring case. When none matches, the
     * token is added locally and the full token list is sent as {"info":{"deviceTokens":[...]}}
     * through updateUser, with no callback. Every exception is swallowed, so a failure here never
     * reaches the caller of getCurrentUser.
     */
    private void validateDeviceAssociation(PvpUser user) {
        try {
            boolean deviceAssociated = false;
            String currentDeviceTokenId = PvpHelper.getDeviceId(context);

            if(user.info.deviceTokens != null && !user.info.deviceTokens.isEmpty()) {
                for(int i = 0; i < user.info.deviceTokens.size(); i++) {
                    if(user.info.deviceTokens.get(i).containsKey("udid") &&
                            user.info.deviceTokens.get(i).get("udid").toString().equalsIgnoreCase(currentDeviceTokenId)) {
                        deviceAssociated = true;
                    }
                }
            }

            // if the current device is not associated with the current user, add the device to the user device list
            if(!deviceAssociated) {
                user.setDeviceToken(currentDeviceTokenId, pvpHelper.isAmazonDevice() ? "Amazon" : "Android");

                Map<String, Object> deviceTokensMap = new HashMap<>();
                deviceTokensMap.put("deviceTokens", user.info.deviceTokens);

                Map<String, Object> updateInfoMap = new HashMap<>();
                updateInfoMap.put("info", deviceTokensMap);

                updateUser(updateInfoMap, null);
            }

        } catch (Exception e) {
        }
    }

    public void registerUser(PvpUser userInfo, PvpUserModelCallback callback) {
        try {
            PvpUser user = PvpUser.parseOneFromJsonNode(restService.post("user", userInfo).get("data"));
            if(user != null) {
                callback.userRequestSuccess(user);
            } else {
                callback.userRequestFail();
            }
        }  catch (RestClientException e) {
            if(callback != null) {
                callback.userRequestFail();
            }
        }
    }

    /**
     * Converts userInfo to a JSON tree with Jackson and adds privateInfo beside its fields, so the
     * extra data is sent without being a PvpUser field. Any exception, including a failed
     * conversion, is reported as userRequestFail.
     */
    public void registerUser(PvpUser userInfo, JsonNode privateInfo, PvpUserModelCallback callback) {
        try {
            JsonNode requestNode = new ObjectMapper().valueToTree(userInfo);
            ((ObjectNode)requestNode).put("privateInfo", privateInfo);

            PvpUser user = PvpUser.parseOneFromJsonNode(restService.post("user", requestNode).get("data"));

            if(user != null) {
                if (callback != null) {
                    callback.userRequestSuccess(user);
                }
            } else if (callback != null) {
                callback.userRequestFail();
            }
        } catch (Exception e) {
            if(callback != null) {
                callback.userRequestFail();
            }
        }
    }

    /**
     * The email goes straight into the path and the body is null. Success only means the post did
     * not throw; callback must be non-null.
     */
    public void recoverUserPassword(String email, PvpUserRecoverPasswordModelCallback callback) {
        try {
            restService.post("user/" + email + "/password", null);

            callback.passwordRecoveryRequestSuccess();
        } catch (Exception e) {
            callback.passwordRecoveryRequestFail();
        }
    }

    /**
     * Sends the map as a PUT to "user/0", without the instance id that the GET calls pass, and
     * stores the returned user as the current user.
     */
    public void updateUser(Map<String, Object> infoMap, PvpUserModelCallback callback) {
        try {
            PvpUser user = PvpUser.parseOneFromJsonNode(restService.put("user/0", infoMap).get("data"));
            if(user != null) {
                pvpHelper.setCurrentUser(user);
                if(callback != null) {
                    callback.userRequestSuccess(user);
                }
            } else if(callback != null){
                callback.userRequestFail();
            }
        } catch (RestClientException e) {
            if(callback != null) {
                callback.userRequestFail();
            }
        }
    }

    /**
     * Posts only the first element of the encrypted data, under action "purchase". The outcome is
     * reported from inside the purchase model's callback, after either login-purchase verification
     * or a purchase refresh, as pvpHelper selects. Every callback path, success or fail, reports
     * the same stored result.
     */
    public void finalizePurchase(HashMap<String, String> purchaseData, PvpUserPurchaseCallback purchaseCallback) {
        try {
            PvpEncryptedData encryptedData = new PvpEncryptedData(context, purchaseData);

            // Final so that the anonymous callbacks below can read it.
            final ObjectNode resultData;
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode purchaseReq = mapper.createObjectNode();
            purchaseReq.put("action", "purchase");
            purchaseReq.put("data", encryptedData.data.get(0));
            resultData = (ObjectNode) restService.post("user/0/purchase", sharedPreferences.pvpInstanceId().get(), purchaseReq).get("data");

            if (pvpHelper.isPaidSubscriptionRequired()){

                userPurchaseModel.verifyLoginPurchase(new PvpUserPurchaseModel.PvpUserLoginPurchaseVerifyCallback() {
                    @Override
                    public void userLoginPurchaseVerifyCallback(Boolean ssoFound) {
                        notifyPurchaseResults(resultData, purchaseCallback);
                    }

                    @Override
                    public void userLoginPurchaseVerifyFail() {
                        notifyPurchaseResults(resultData, purchaseCallback);
                    }
                });
            } else {
                userPurchaseModel.getUserPurchase(new PvpUserPurchaseModel.PvpUserPurchasesCallback() {
                    @Override
                    public void userPurchaseCallback() {
                        notifyPurchaseResults(resultData, purchaseCallback);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (purchaseCallback != null) {
                purchaseCallback.userPurchaseFail();
            }
        }
    }

    /**
     * A null resultData produces no callback at all. Otherwise {"result":"fail"} or an unparseable
     * node gives userPurchaseFail, and any other result, such as "ok", gives userPurchaseSuccess.
     */
    private void notifyPurchaseResults(ObjectNode resultData, PvpUserPurchaseCallback purchaseCallback) {
        if (resultData != null) {
            PvpResult result = PvpResult.parseOneFromJsonNode(resultData);
            if (result == null || "fail".equals(result.result)) {
                if (purchaseCallback != null) {
                    purchaseCallback.userPurchaseFail();
                }
            } else {
                if (purchaseCallback != null) {
                    purchaseCallback.userPurchaseSuccess();
                }
            }
        }
    }

    public interface PvpUserPurchaseCallback {
        void userPurchaseSuccess();
        void userPurchaseFail();
    }

    /**
     * Success means only that the DELETE did not throw. On failure the exception message, which
     * may be null, is passed on.
     */
    public void deleteUserAccount(PvpUserDeleteCallback deleteCallback) {
        try {
            restService.delete("user/0");
            deleteCallback.userDeleteSuccess();
        } catch (Exception e) {
            deleteCallback.userDeleteFailed(e.getMessage());
        }
    }

    /**
     * Turns each receipt JSON string into a request map holding the receipt's productId, the
     * current user's id, a service code chosen by device type ("6" for Amazon, "7" otherwise) and
     * the full receipt as info. Any failure, such as a bad receipt or no current user, aborts
     * before anything is sent. An empty history still sends an empty restore.
     */
    public void restorePurchases(ArrayList<String> transactionHistory, PvpUserPurchaseRestoreCallback callback) {
        try {
            List<HashMap> purchases = new ArrayList<>();

            for(String purchase: transactionHistory) {
                HashMap purchaseMap = new HashMap();
                HashMap receipt = PvpMapHelper.jsonToMap(purchase);
                purchaseMap.put("productId", receipt.get("productId"));
                purchaseMap.put("userId", pvpHelper.getCurrentUser()._id.getMongoId());
                purchaseMap.put("service", pvpHelper.isAmazonDevice() ? "6" : "7");
                purchaseMap.put("info", receipt);
                purchases.add(purchaseMap);
            }

            restorePurchases(purchases, callback);
        } catch (Exception e) {
            callback.userPurchaseRestoreFail();
        }
    }

    public void restorePurchases(List<HashMap> purchases, PvpUserPurchaseRestoreCallback callback) {
        try {
            ObjectNode purchaseReq;
            ArrayNode restorePurchasePayload;
            ObjectMapper mapper;
            PvpEncryptedData encryptedData;

            mapper = new ObjectMapper();
            encryptedData = new PvpEncryptedData(context, purchases);
            purchaseReq = mapper.createObjectNode();
            // The encrypted list becomes a JSON array whose items are copied into the "data" array
            // of the request.
            restorePurchasePayload = (ArrayNode) mapper.valueToTree(encryptedData.data);

            purchaseReq.put("action", "restore"); // use action = restore to restore purchase
            purchaseReq.putArray("data").addAll(restorePurchasePayload);

            // The response is not read; success means only that the post did not throw.
            restService.post("user/0/purchase", purchaseReq);

            if(callback != null) {
                callback.userPurchaseRestoreSuccess();
            }
        } catch (Exception e) {
            PvpHelper.pvpLog("USER_MODEL", e.getMessage(), PvpHelper.logType.error, true);
            if(callback != null) {
                callback.userPurchaseRestoreFail();
            }
        }
    }

    public interface PvpUserPurchaseRestoreCallback {
        void userPurchaseRestoreSuccess();
        void userPurchaseRestoreFail();
    }

    /**
     * Posts an empty body; success means only that the request did not throw.
     */
    public void ping(PvpUserPingCallback callback) {
        try {
            restService.post("user/0/ping", new HashMap());
            if(callback != null) {
                callback.userPingSuccess();
            }
        } catch (Exception e) {
            if(callback != null) {
                callback.userPingFail();
            }
        }
    }

    public interface PvpUserPingCallback {
        void userPingSuccess();
        void userPingFail();
    }
}
