// Stand-in for ijkplayer's IjkMediaMeta (a native engine, not served): the stream
// description that misc.IjkTrackInfo prints.
package tv.danmaku.ijk.media.player;

/**
 * Keeps only a stream description built from given values.
 */
public final class IjkMediaMeta {

    public static final class IjkStreamMeta {
        public String mLanguage;
        private final String codec;
        private final long bitrate;
        private final int width;
        private final int height;
        private final int sampleRate;

        public IjkStreamMeta(String codec, long bitrate, int width, int height, int sampleRate,
                String language) {
            this.codec = codec;
            this.bitrate = bitrate;
            this.width = width;
            this.height = height;
            this.sampleRate = sampleRate;
            this.mLanguage = language;
        }

        /** "N/A" when unknown. */
        public String getBitrateInline() {
            return bitrate <= 0 ? "N/A" : bitrate < 1000 ? bitrate + " bit/s" : bitrate / 1000 + " kb/s";
        }

        public String getCodecShortNameInline() {
            // Empty codec returns empty here; ijkplayer gives N/A for empty too.
            return codec == null ? "N/A" : codec;
        }

        public String getResolutionInline() {
            return width <= 0 || height <= 0 ? "N/A" : width + " x " + height;
        }

        public String getSampleRateInline() {
            return sampleRate <= 0 ? "N/A" : sampleRate + " Hz";
        }
    }
}
