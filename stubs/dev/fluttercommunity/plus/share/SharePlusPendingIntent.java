// Stand-in for share_plus's SharePlusPendingIntent: a is its static result (the target the user picked,
// "" while none).
package dev.fluttercommunity.plus.share;

public final class SharePlusPendingIntent {
    public static String a = "";

    private SharePlusPendingIntent() {
    }
}
