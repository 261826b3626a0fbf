package com.evrovan.valdatra.core.task;

/** A BackgroundTask that sends a filled-in form (feedback, a claim) to the server. */
public abstract class CommitTask<T> extends BackgroundTask<T> {
}
