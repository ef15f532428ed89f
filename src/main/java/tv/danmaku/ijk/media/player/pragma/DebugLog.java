/*
 * Offers three static logging entry points with empty bodies, so a call only evaluates its
 * arguments where it is made.
 */
package tv.danmaku.ijk.media.player.pragma;

// Logging is disabled; these calls do nothing.
public class DebugLog {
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
