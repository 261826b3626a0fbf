package com.flurry.android;

/** Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): what became of an event. */
public enum FlurryEventRecordStatus {
    kFlurryEventFailed, kFlurryEventRecorded
}
