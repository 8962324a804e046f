package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A node of the node view (the gallery's node fragments hold lists of them).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpNode implements Serializable {
}
