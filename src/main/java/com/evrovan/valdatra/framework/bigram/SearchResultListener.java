/*
 * Receives each search result that the dispatcher delivers.
 */
package com.evrovan.valdatra.framework.bigram;

public interface SearchResultListener {
    public void onResult(SearchResult result);
}
