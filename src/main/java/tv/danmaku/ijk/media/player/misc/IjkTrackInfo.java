package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo {
    // Track type: 1 video, 2 audio, 3 timed text, 4 subtitle, anything else unknown
    private int a = 0;
    private IjkMediaMeta.IjkStreamMeta b;

    public IjkTrackInfo(IjkMediaMeta.IjkStreamMeta mediaInfo) {
        this.b = mediaInfo;
    }

    /**
     * Types 1 to 3 read the media info and need it non-null; type 4 and unknown types never touch
     * it. Video ends with g() and audio with h().
     */
    public String a() {
        StringBuilder out = new StringBuilder(128);

        switch (a) {
            case 1:
                out.append("VIDEO");
                out.append(", ");
                out.append(b.b());
                out.append(", ");
                out.append(b.a());
                out.append(", ");
                out.append(b.g());
                break;
            case 2:
                out.append("AUDIO");
                out.append(", ");
                out.append(b.b());
                out.append(", ");
                out.append(b.a());
                out.append(", ");
                out.append(b.h());
                break;
            case 3:
                out.append("TIMEDTEXT");
                out.append(", ");
                out.append(b.d);
                break;
            case 4:
                out.append("SUBTITLE");
                break;
            default:
                out.append("UNKNOWN");
                break;
        }

        return out.toString();
    }

    public int b() {
        return a;
    }

    /**
     * Until this is called the type stays 0, so a() reports UNKNOWN.
     */
    public void c(int trackType) {
        this.a = trackType;
    }

    @Override
    public String toString() {
        return IjkTrackInfo.class.getSimpleName() + '{' + a() + '}';
    }
}
