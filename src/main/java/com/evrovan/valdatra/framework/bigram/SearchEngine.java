/*
 * The contract the dispatcher drives: full, incremental and delete-step searches, reset, and
 * initialization.
 */
package com.evrovan.valdatra.framework.bigram;

public interface SearchEngine {
    SearchResult search(String query);

    SearchResult searchWithLabel(String query, String label);

    SearchResult searchAfterDelete(boolean afterDelete, String query);

    void reset();

    boolean initialize();
}
