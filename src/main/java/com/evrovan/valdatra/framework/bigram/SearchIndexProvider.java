/*
 * Supplies a cached index and the primary name and number workers.
 */
package com.evrovan.valdatra.framework.bigram;

public interface SearchIndexProvider {

    ContactSearch getIndexCache();

    NumberSearchWorker getNumberWorker();

    NameSearchWorker getNameWorker();

}
