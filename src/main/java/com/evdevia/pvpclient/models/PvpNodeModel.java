package com.evdevia.pvpclient.models;

/**
 * The model behind the gallery's node fragments.
 */
public class PvpNodeModel extends PvpBaseModel {
}
