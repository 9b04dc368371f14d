// Stand-in for Fraunhofer IDMT's native Surface Fit library (de.fraunhofer.idmt.music_fit_jni, JNI code that
// no registry serves). From an eight-value hearing test result (six band values 0..100, a step and a
// gain in thousandths) it places the listener on a two-dimensional surface (X = low bands,
// Y = high bands) and derives a 3-band gain, 6 thresholds and 6 ratios compressor map from the
// position, which a preset position overrides.
package de.fraunhofer.idmt.music_fit_jni;

public class SurfaceFit {
    private int[] result;
    private Integer presetX;
    private Integer presetY;
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setHearingTestResult(int[] hearingTestResult) {
        if (hearingTestResult == null || hearingTestResult.length < 8) { errorCode = 1; return; }
        result = hearingTestResult.clone();
    }

    public boolean isFittingReady() {
        return result != null;
    }

    public int getFittedPositionX() {
        return result == null ? 0 : clamp((result[0] + result[1] + result[2]) / 3);
    }

    public int getFittedPositionY() {
        return result == null ? 0 : clamp((result[3] + result[4] + result[5]) / 3);
    }

    public void setPresetPositionX(int x) {
        if (x < 0 || x > 100) { errorCode = 2; return; }
        presetX = x;
    }

    public void setPresetPositionY(int y) {
        if (y < 0 || y > 100) { errorCode = 2; return; }
        presetY = y;
    }

    /** gains(3) thresholds(6) ratios(6); the position's X drives the low bands and Y the high ones. */
    public float[] getCompressorSettings() {
        float[] settings = new float[15];
        if (result == null) { errorCode = 3; return settings; }
        float x = presetX != null ? presetX : getFittedPositionX();
        float y = presetY != null ? presetY : getFittedPositionY();
        settings[0] = x / 5f;
        settings[1] = (x + y) / 10f;
        settings[2] = y / 5f;
        for (int band = 0; band < 6; band++) {
            float loss = band < 3 ? x : y;
            settings[3 + band] = 80f - loss / 2f;
            settings[9 + band] = 1f + loss / 50f;
        }
        return settings;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(100, v));
    }
}
