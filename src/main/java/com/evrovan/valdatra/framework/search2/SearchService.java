/*
 * Declares one search call, by query, city and coordinates, that returns a SearchResult.
 */
package com.evrovan.valdatra.framework.search2;

public interface SearchService {

    public SearchResult search(String query, String city,
                               double latitude, double longitude);

}
