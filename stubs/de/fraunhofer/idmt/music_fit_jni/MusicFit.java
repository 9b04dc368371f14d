// Stand-in for Fraunhofer IDMT's native Music Fit library (de.fraunhofer.idmt.music_fit_jni, JNI code that
// no registry serves). Music Fit plays four tracks (music 1, its calibration, a fade-in, music 2
// calibration) in cycles of the music's length and lets the listener set six fader positions; the
// stand-in computes gains, the time to the next cycle and the fitting result from those inputs.
package de.fraunhofer.idmt.music_fit_jni;

public class MusicFit {
    public static final int FADERS = 6;

    private final int sampleRate;
    private final int blockSize;
    private float comfortGain = 1f;
    private int numBeats = 16;
    private int numBeatsBreak = 4;
    private int audioLenBlocks;
    private final int[] faderPos = new int[FADERS];
    private int experimentStep;
    private long block;
    private int errorCode;

    public MusicFit(int sampleRate, int blockSize) {
        this.sampleRate = sampleRate;
        this.blockSize = blockSize;
        if (sampleRate <= 0 || blockSize <= 0) errorCode = 1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setComfortVolumeDb(float db) {
        if (db > 0f) { errorCode = 2; return; }
        comfortGain = (float) Math.pow(10, db / 20.0);
    }

    public void setNumBeats(int beats) {
        if (beats <= 0) { errorCode = 3; return; }
        numBeats = beats;
    }

    public void setNumBeatsBreak(int beats) {
        if (beats < 0) { errorCode = 3; return; }
        numBeatsBreak = beats;
    }

    /** The length of the music in blocks of 512 samples. */
    public void setAudioLen(int blocks) {
        if (blocks <= 0) { errorCode = 4; return; }
        audioLenBlocks = blocks;
    }

    /** Six fader positions, 0..100. */
    public void setFaderPos(int[] positions) {
        if (positions == null || positions.length != FADERS) { errorCode = 5; return; }
        for (int p : positions) {
            if (p < 0 || p > 100) { errorCode = 5; return; }
        }
        System.arraycopy(positions, 0, faderPos, 0, FADERS);
    }

    public void setExperimentStep(int step) {
        if (step < 0) { errorCode = 6; return; }
        experimentStep = step;
    }

    /** Milliseconds until the current cycle ends. */
    public int getTimeToGo() {
        if (audioLenBlocks == 0) return 0;
        long left = audioLenBlocks - block % audioLenBlocks;
        return (int) (left * blockSize * 1000L / sampleRate);
    }

    /**
     * Advances one block and returns the four track gains: music 1 during the beats of a cycle,
     * scaled by the mean fader position; in the break the calibration of music 1 (even steps) or
     * music 2 (odd steps); the fade-in over the first beat of step 0.
     */
    public float[] process() {
        float[] gains = new float[4];
        if (audioLenBlocks == 0) return gains;
        long inCycle = block % audioLenBlocks;
        long beatsEnd = audioLenBlocks * (long) numBeats / (numBeats + numBeatsBreak);
        float mean = 0;
        for (int p : faderPos) mean += p;
        mean /= FADERS;
        if (inCycle < beatsEnd) {
            gains[0] = comfortGain * (0.5f + mean / 100f);
            long beat = Math.max(1, beatsEnd / numBeats);
            if (experimentStep == 0 && block < beat) gains[2] = comfortGain * (block + 1) / beat;
        } else {
            gains[experimentStep % 2 == 0 ? 1 : 3] = comfortGain;
        }
        block++;
        return gains;
    }

    /**
     * The fitting result in the hearing test layout that Surface Fit reads: six band values (the
     * fader positions), the experiment step reached and the comfort gain in thousandths.
     */
    public int[] getFittingResult() {
        int[] result = new int[8];
        System.arraycopy(faderPos, 0, result, 0, FADERS);
        result[6] = experimentStep;
        result[7] = Math.round(comfortGain * 1000);
        return result;
    }
}
