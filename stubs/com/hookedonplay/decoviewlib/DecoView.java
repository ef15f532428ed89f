/*
 * Stand-in for the DecoView charting library (com.hookedonplay.decoviewlib), which no registry
 * serves: a small arc view that draws its series and runs the events added to it, moving a series
 * to its new position with an animation and telling the series and event listeners as it goes.
 */
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Returns the index that events use to address the series. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Runs the event after its delay, counted from now. */
    public void addEvent(final DecoEvent event) {
        handler.postDelayed(() -> execute(event), event.getDelay());
    }

    private void execute(final DecoEvent event) {
        if (event.getListener() != null) {
            event.getListener().onEventStart(event);
        }
        // A show or hide takes effect at once and reports its end straight away, without the
        // reveal animation the library runs.
        if (event.getEventType() == DecoEvent.EventType.EVENT_SHOW) {
            for (int i = 0; i < series.size(); i++) {
                if (event.getIndex() < 0 || event.getIndex() == i) {
                    series.get(i).setVisible(event.isShow());
                }
            }
            invalidate();
            if (event.getListener() != null) {
                event.getListener().onEventEnd(event);
            }
            return;
        }
        final SeriesItem item = series.get(event.getIndex());
        item.setVisible(true);
        ValueAnimator animator = ValueAnimator.ofFloat(item.getPosition(), event.getEndPosition());
        animator.setDuration(event.getDuration() >= 0 ? event.getDuration() : item.getSpinDuration());
        animator.addUpdateListener(animation -> {
            item.moveTo((Float) animation.getAnimatedValue(), animation.getAnimatedFraction());
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (event.getListener() != null) {
                    event.getListener().onEventEnd(event);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float widest = 0;
        for (SeriesItem item : series) {
            widest = Math.max(widest, item.getLineWidth() * density);
        }
        float side = Math.min(getWidth(), getHeight()) - widest;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        arcBounds.set(left, top, left + side, top + side);
        for (SeriesItem item : series) {
            if (!item.isVisible()) {
                continue;
            }
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth() * density);
            canvas.drawArc(arcBounds, -90, 360 * item.getFraction(), false, paint);
        }
    }
}
