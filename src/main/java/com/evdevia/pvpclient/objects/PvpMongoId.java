package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A server object id as it comes in JSON: "_id":{"$id":"..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpMongoId implements Serializable {
    @JsonProperty("$id")
    public String $id;

    @JsonIgnore
    public String getMongoId() {
        return $id;
    }
}
