/*
 * Holds a platform user as read from or written to JSON, with helpers for the registration form,
 * role checks, restriction flags and device tokens. build creates the user that a registration
 * posts, parseOneFromJsonNode and parseFromString read one back, and toString writes it out again
 * as JSON. Null fields are left out of that JSON. info keeps keys it does not declare, so they
 * survive a read followed by a write.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A platform user. The JSON form is what the server sends for user/0 and what registration posts;
 * it is also kept in the currentUser preference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpUser implements Serializable {

    /** Role names as the server writes them in "role". */
    public enum userRole {adminRole, managerRole, rootRole, viewerRole}

    /**
     * The server's object id wrapper. The id field below is a plain string, which build fills with
     * the email.
     */
    public PvpMongoId _id;
    public String id;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String fullName;
    public String description;
    public String role;
    public String instance; // the instance id the user data was read for
    public Integer gender; // 1 male, 2 female
    public String phone;
    public Long dateOfBirth; // epoch seconds
    public String promoCode;
    /**
     * Boxed so that a field absent from the JSON stays null. The no-argument methods below read
     * null as false.
     */
    public Boolean bypassPurchaseRestriction;
    public Boolean bypassCountryRestriction;
    public Boolean bypassSchedulingRestriction;
    public Info info;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Info implements Serializable {
        public List<Map<String, Object>> deviceTokens;
        public String profilePictureUrl;
        /**
         * Any key of info other than deviceTokens and profilePictureUrl is stored here by set and
         * written back by the any-getter.
         */
        private Map<String, Object> unknownProperties = new HashMap<>();

        @JsonAnyGetter
        public Map<String, Object> getUnknownProperties() {
            return unknownProperties;
        }

        @JsonAnySetter
        public void set(String name, Object value) {
            unknownProperties.put(name, value);
        }
    }

    /**
     * The registration form's user. A gender below 1, an empty phone or a zero date of birth is
     * left out.
     */
    public static PvpUser build(String email, String firstName, String lastName, String password, Integer gender, String phone, long dateOfBirthMillis) {
        PvpUser user = new PvpUser();
        user.id = email;
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.password = password;
        if (gender != null && gender > 0) user.gender = gender;
        if (phone != null && !phone.isEmpty()) user.phone = phone;
        // Milliseconds become epoch seconds by integer division, so 86400500 becomes 86400 and the
        // sub-second part is dropped.
        if (dateOfBirthMillis != 0) user.dateOfBirth = dateOfBirthMillis / 1000;
        return user;
    }

    public boolean hasRole(userRole userRole) {
        // Compares the enum constant's name with role exactly and case-sensitively, so a null role
        // never matches.
        return userRole.toString().equals(role);
    }

    /** Admins, root users and managers. */
    @JsonIgnore
    public boolean isSpecialRightsUser() {
        // Checks roles only; the bypass flags below are separate. The @JsonIgnore above keeps this
        // method from being written as a specialRightsUser field.
        return hasRole(userRole.adminRole) || hasRole(userRole.rootRole) || hasRole(userRole.managerRole);
    }

    public boolean bypassPurchaseRestriction() {
        // Boolean.TRUE.equals treats a null flag as false, so a user read without the field gets
        // no bypass.
        return Boolean.TRUE.equals(bypassPurchaseRestriction);
    }

    public boolean bypassCountryRestriction() {
        return Boolean.TRUE.equals(bypassCountryRestriction);
    }

    public boolean bypassSchedulingRestriction() {
        return Boolean.TRUE.equals(bypassSchedulingRestriction);
    }

    /**
     * Adds this device to info.deviceTokens.
     */
    public void setDeviceToken(String udid, String platform) {
        // info and its list are created on first use, so this also works on a user made by build.
        if (info == null) info = new Info();
        if (info.deviceTokens == null) info.deviceTokens = new ArrayList<>();
        Map<String, Object> deviceToken = new HashMap<>();
        deviceToken.put("udid", udid);
        deviceToken.put("platform", platform);
        // Each call appends a new map, and the list is not checked for an existing udid.
        info.deviceTokens.add(deviceToken);
    }

    public void setUserPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public static PvpUser parseOneFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Unknown top-level fields are dropped. A node that cannot be mapped gives null after
            // its stack trace is printed.
            return om.treeToValue(jsonNode, PvpUser.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty or malformed string.
     */
    public static PvpUser parseFromString(String userStr) {
        if (userStr == null || userStr.isEmpty()) return null;
        try {
            return parseOneFromJsonNode(new ObjectMapper().readTree(userStr));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // valueToTree follows the class annotations, so null fields are left out and info's
            // extra keys are written back. A failure gives an empty string.
            return new ObjectMapper().valueToTree(this).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
