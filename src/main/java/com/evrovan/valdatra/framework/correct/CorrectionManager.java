/*
 * Stores the location provider, HTTP client, task executor, network monitor and pingback reporter
 * passed to its constructor, and builds its own CompositeCodec. It declares no methods, and the
 * Corrector interface it implements declares none either.
 */
package com.evrovan.valdatra.framework.correct;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;

public class CorrectionManager implements Corrector {

    /**
     * stats holds the codec built in the constructor; every other field holds the constructor
     * parameter with the same name.
     */
    private CompositeCodec stats;
    private TaskExecutor reader;
    private NetworkMonitor queue;
    private LocationProvider store;
    private HttpClient2 accountStore;
    private PingBackReporter log;

    public CorrectionManager(LocationProvider store, HttpClient2 accountStore, TaskExecutor reader, NetworkMonitor queue, PingBackReporter log) {
        stats = new CompositeCodec();
        this.reader = reader;
        this.queue = queue;
        this.store = store;
        this.accountStore = accountStore;
        this.log = log;
    }

}
