package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A category of the node feed (the gallery's node feed fragment holds a list of them).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpNodeCategory implements Serializable {
}
