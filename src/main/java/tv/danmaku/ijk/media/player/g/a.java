package tv.danmaku.ijk.media.player.g;

// Logging is disabled; these calls do nothing.
public class a {
    /**
     * Arguments are never read, so a null tag or message is accepted.
     */
    public static void a(String tag, String str) {
    }

    public static void b(String tag, String str) {
    }

    public static void c(String tag, String str) {
    }
}
