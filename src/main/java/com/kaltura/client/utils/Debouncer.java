package com.kaltura.client.utils;

/**
 * Held by BambooVodFragment, which only creates it.
 */
public class Debouncer {
}
