package rm.com.audiowave;

/** Stand-in for the audiowave progress bar library (not served): told when raw data has been sampled into the wave. */
public interface OnSamplingListener {

    void onComplete();
}
