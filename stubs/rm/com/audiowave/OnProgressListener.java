package rm.com.audiowave;

/** Stand-in for the audiowave progress bar library (not served): hears the progress (0 to 100) of an AudioWaveView. */
public interface OnProgressListener {

    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean byUser);
}
