/*
 * Runs on the GL thread after MapSurfaceView.surfaceDestroyed queues it. It releases the native GL
 * context for the owner's map handle, counts down the latch that surfaceDestroyed waits on, then
 * sets owner.contextReleased.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.util.concurrent.CountDownLatch;

final class SurfaceReleaseTask implements Runnable {
    private MapSurfaceView    owner;
    private CountDownLatch latch;

    SurfaceReleaseTask(MapSurfaceView surfaceViewOwner, CountDownLatch countDownLatch) {
        owner = surfaceViewOwner;
        latch = countDownLatch;
    }

    public final void run() {
        String LogTag = MapSurfaceView.TAG;
        String msg = "thread name " + Thread.currentThread().getName();
        MapJNI.releaseContext(owner.mapHandle);
        boolean Info = QHAppFactory.debug;
        if (Info) {
            String tag = MapSurfaceView.TAG;
        }
        latch.countDown();
        owner.contextReleased = true;
    }
}
