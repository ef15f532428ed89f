// Stand-in for ijkplayer's IjkTimedText (a native engine, not served): a subtitle line.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    /** Bounds of the text. */
    public Rect a() {
        return bounds;
    }

    /** The text. */
    public String b() {
        return text;
    }
}
