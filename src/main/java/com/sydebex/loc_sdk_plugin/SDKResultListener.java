/*
 * Declares two no-argument callbacks, authSuccess and startSuccess.
 */
package com.sydebex.loc_sdk_plugin;

interface SDKResultListener {

  public void authSuccess();

  public void startSuccess();


}
