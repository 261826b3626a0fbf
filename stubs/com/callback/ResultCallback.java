package com.callback;

/**
 * Stand-in for the result callback of the maker's request library (its package is lost; the code
 * imports it as com.callback, com.api and com.http). A request calls onSuccess with its parsed
 * results, or onFailure with whatever it knows of the failure.
 */
public interface ResultCallback {

    void onSuccess(Object... results);

    void onFailure(Object... reasons);
}
