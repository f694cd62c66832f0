/*
 * Stand-in for the USB (UVC) camera library, which is not on any registry. HandlerThreadHandler
 * is a Handler on its own, already started HandlerThread; quit it with getLooper().quitSafely().
 */
package com.serenegiant.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class HandlerThreadHandler extends Handler {

    private HandlerThreadHandler(Looper looper) {
        super(looper);
    }

    public static HandlerThreadHandler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new HandlerThreadHandler(thread.getLooper());
    }
}
