/*
 * Success and failure hooks that the config fetch reports through.
 */
package com.evdevia.pvpclient.models;

public interface PvpConfigModelCallback
{
  void configRequestSuccess();
  void configRequestFail();
}
