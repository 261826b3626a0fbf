package com.evrovan.recommend.task;

/** A unit of background work that reports to its {@link Callback} when it is done. */
public interface Task {
    interface Callback {
        void onCallback(Task task);
    }
}
