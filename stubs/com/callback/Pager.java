package com.callback;

/**
 * Stand-in for the paging interface of the maker's request library (its package is lost): a paged
 * request tells whether another page can be loaded.
 */
public interface Pager {

    boolean hasMore();
}
