// Stand-in for ijkplayer's IjkMediaMeta (a native engine, not served): the stream
// description that misc.IjkTrackInfo prints.
package tv.danmaku.ijk.media.player;

public final class IjkMediaMeta {

    public static final class IjkStreamMeta {
        public String d;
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
            this.d = language;
        }

        /** Bit rate, "N/A" when unknown. */
        public String a() {
            return bitrate <= 0 ? "N/A" : bitrate < 1000 ? bitrate + " bit/s" : bitrate / 1000 + " kb/s";
        }

        /** Codec short name. */
        public String b() {
            return codec == null ? "N/A" : codec;
        }

        /** Resolution. */
        public String g() {
            return width <= 0 || height <= 0 ? "N/A" : width + " x " + height;
        }

        /** Sample rate. */
        public String h() {
            return sampleRate <= 0 ? "N/A" : sampleRate + " Hz";
        }
    }
}
