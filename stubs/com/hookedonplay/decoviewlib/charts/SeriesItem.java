/*
 * Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib, not served): one arc of a
 * DecoView, with its colour, range, position and width, and the listeners told of its moves.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder starts from range 0 to 100, position 0, visible and width 30, and copies these once
 * into the item. moveTo stores the new position, then tells each listener in the order added the
 * animation percent and the covered fraction: position 25 in 0 to 100 gives 0.25, and an empty
 * range gives 0. The spin duration is a fixed 3000.
 */
public class SeriesItem {
    private static final long SPIN_DURATION = 3000;

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float lineWidth;
    private float position;
    private boolean visible;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        position = builder.initialValue;
        visible = builder.initialVisibility;
        lineWidth = builder.lineWidth;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    /** Sets the position reached by an animation that is percentComplete done. */
    public void moveTo(float newPosition, float percentComplete) {
        position = newPosition;
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(percentComplete, newPosition);
            listener.onSeriesItemDisplayProgress(getFraction());
        }
    }

    /** Share of the range covered, from 0 to 1. */
    public float getFraction() {
        return maxValue == minValue ? 0 : (position - minValue) / (maxValue - minValue);
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getPosition() {
        return position;
    }

    public long getSpinDuration() {
        return SPIN_DURATION;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 30;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
