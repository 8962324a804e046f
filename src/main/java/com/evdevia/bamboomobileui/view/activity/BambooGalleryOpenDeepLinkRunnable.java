/*
 * Runnable that calls openDeepLink on the gallery activity it holds, so the call can be queued as
 * a task.
 */
package com.evdevia.bamboomobileui.view.activity;

class BambooGalleryOpenDeepLinkRunnable
    implements Runnable
{

  final BambooGalleryActivity activity;

  BambooGalleryOpenDeepLinkRunnable(BambooGalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.openDeepLink();
  }

}
