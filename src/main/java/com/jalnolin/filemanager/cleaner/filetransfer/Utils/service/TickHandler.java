/*
 * Polls the MusicPlayer singleton on a self-repeating message loop and reports position and
 * duration to a callback. start posts message 1 after 1 ms, and each handled message calls
 * computeDelay, which reports and picks the next delay, then reposts through scheduleTick. stop
 * removes the pending message, ending the loop.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.os.Handler;
import android.os.Message;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TickHandler extends Handler {
    public static final Companion companion = new Companion(null);
    private TickHandler.Callback callback;
    private int defaultDelay;
    private int period;

    public TickHandler(TickHandler.Callback callback) {
        super();
        this.callback = callback;
        this.period = 1;
        this.defaultDelay = 500;
    }

    private final void scheduleTick(long delay) {
        final Message msg = this.obtainMessage(1);
        // Dropping any queued tick first keeps at most one pending, so repeated start calls don't
        // run parallel loops.
        this.removeMessages(1);
        this.sendMessageDelayed(msg, delay);
    }

    // While playing, the next tick is aligned to the period boundary of the position;
    // otherwise the default delay is used.
    private final int computeDelay() {
        MusicPlayer service = MusicPlayer.INSTANCE;
        final int current = service.getCurrentPosition();
        final int total = service.getDuration();
        // The callback fires on every tick, paused or not.
        this.callback.onUpdate(current, total);
        if (!service.isPlaying()) {
            return this.defaultDelay;
        } else {
            // With period 1, current % 1 is 0, giving 1, which the 20 ms floor raises to 20.
            return Math.max(20, this.period - current % this.period);
        }
    }

    public final void start() {
        this.scheduleTick(1L);
    }

    public final void stop() {
        this.removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            this.scheduleTick((long) this.computeDelay());
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public interface Callback {
        void onUpdate(int position, int duration);
    }
}
