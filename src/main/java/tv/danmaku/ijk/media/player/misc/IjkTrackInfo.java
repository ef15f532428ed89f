/*
 * Describes one media track for display. It holds the track's type and its stream metadata, which
 * getInfoInline formats as one comma-separated line and toString wraps in braces. The metadata
 * comes only through the constructor, and the type has to be set separately.
 */
package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo {
    // Track type: 1 video, 2 audio, 3 timed text, 4 subtitle, anything else unknown
    private int mTrackType = 0;
    private IjkMediaMeta.IjkStreamMeta mStreamMeta;

    public IjkTrackInfo(IjkMediaMeta.IjkStreamMeta mediaInfo) {
        this.mStreamMeta = mediaInfo;
    }

    /**
     * Types 1 to 3 read the media info and need it non-null; type 4 and unknown types never touch
     * it. Video ends with the resolution and audio with the sample rate.
     */
    public String getInfoInline() {
        // 128 is only an initial capacity; longer text still grows the buffer.
        StringBuilder out = new StringBuilder(128);

        switch (mTrackType) {
            case 1:
                // Each part is joined with ", ", so a video track reads "VIDEO, " followed by the
                // codec, the bitrate and the resolution.
                out.append("VIDEO");
                out.append(", ");
                out.append(mStreamMeta.getCodecShortNameInline());
                out.append(", ");
                out.append(mStreamMeta.getBitrateInline());
                out.append(", ");
                out.append(mStreamMeta.getResolutionInline());
                break;
            case 2:
                out.append("AUDIO");
                out.append(", ");
                out.append(mStreamMeta.getCodecShortNameInline());
                out.append(", ");
                out.append(mStreamMeta.getBitrateInline());
                out.append(", ");
                out.append(mStreamMeta.getSampleRateInline());
                break;
            case 3:
                out.append("TIMEDTEXT");
                out.append(", ");
                // StringBuilder appends a null language as the text "null".
                out.append(mStreamMeta.mLanguage);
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

    public int getTrackType() {
        return mTrackType;
    }

    /**
     * Until this is called the type stays 0, so getInfoInline() reports UNKNOWN.
     */
    public void setTrackType(int trackType) {
        this.mTrackType = trackType;
    }

    @Override
    public String toString() {
        // A subtitle track prints as IjkTrackInfo{SUBTITLE}.
        return IjkTrackInfo.class.getSimpleName() + '{' + getInfoInline() + '}';
    }
}
