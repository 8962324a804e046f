package com.evdevia.pvpclient.models;

/**
 * The model behind the gallery's node feed fragment.
 */
public class PvpNodeFeedModel extends PvpBaseModel {
}
