/*
 * Drives page changes by posting scrollTask to the view's own message queue. Each run moves one
 * page and posts itself again, so one pending post is the running state. startAutoScroll and
 * stopAutoScroll add and remove that post. The touch handler stops it on a finger down and starts
 * it again on release, but only when the touch was what stopped it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to its next page every interval, back to the first after the last when
 * it cycles, and pauses while a finger is on it.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between page turns; a new value applies from the next post.
     */
    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll;
    private boolean stoppedByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With zero or one page nothing moves, but the task keeps rescheduling, so pages added
            // later start scrolling.
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else if (cycle) {
                    // Jumps back without animation, so the pager does not sweep across every page.
                    setCurrentItem(0, false);
                } else {
                    autoScroll = false;
                    return;
                }
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing the pending post first keeps a second start from leaving two posts and doubling
        // the speed.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    private void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending post so it does not run after detach; autoScroll stays set.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
