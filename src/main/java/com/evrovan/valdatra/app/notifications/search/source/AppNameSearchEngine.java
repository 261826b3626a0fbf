/*
 * Searches app labels by feeding typed characters into a session obtained from AppSearchProvider.
 * initialize creates the session lazily and must succeed first; until then both search methods
 * return null. The plain search method returns a result with no items.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.bigram.SearchEngine;
import com.evrovan.valdatra.framework.bigram.SearchResult;

import java.util.ArrayList;

public class AppNameSearchEngine implements SearchEngine{

    private AppSearchProvider provider;
    private AppContactSearch contactSearch;
    
    public AppNameSearchEngine(AppSearchProvider provider) {
        this.provider = provider;
    }
    
    @Override
    public SearchResult searchAfterDelete(boolean reset, String lastInput) {
        SearchResult rst = null;
        if(contactSearch == null)
            return rst;

        ArrayList<Object> items = new ArrayList<Object>();
        items.addAll(contactSearch.queryAll(reset));
        rst = new SearchResult(items , lastInput);
        return rst;
    }

    @Override
    public SearchResult searchWithLabel(String newInput, String filter) {
        SearchResult rst = null;
        if(TextUtils.isEmpty(newInput) || contactSearch == null)
            return rst;
        
        ArrayList<Object> items = new ArrayList<Object>();
        // Every character except the last is fed without collecting results, and only the final
        // call, passed true, returns the matches. For "abc" the calls are a, b, then c with true.
        for(int i=0; i<newInput.length()-1; i++){
            contactSearch.queryChar(newInput.charAt(i), false);
        }
        items.addAll(contactSearch.queryChar(newInput.charAt(newInput.length()-1), true));
        rst = new SearchResult(items , filter);
        return rst;
    }

    @Override
    public void reset() {
        if(contactSearch != null)
            contactSearch.release();
    }

    @Override
    public SearchResult search(String input) {
        return new SearchResult(null, input);
    }

    @Override
    public boolean initialize() {
        // Returns false when the provider gives no session, which happens when it is not
        // initialized or has no built index.
        if(contactSearch == null)
            contactSearch = provider.createSession();
        return contactSearch != null;
    }

}
