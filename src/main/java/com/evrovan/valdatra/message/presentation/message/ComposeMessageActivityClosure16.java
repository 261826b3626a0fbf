/*
 * Receives contact search results and decides what the recipient area shows. When typed text
 * matched nothing, it shows an empty-result hint and the bottom panel; when there are hits, it
 * shows the suggestion list.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

class ComposeMessageActivityClosure16 implements SearchResultListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure16(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResult(SearchResult result) {
        if(result == null || result.getItems() == null
                || result.getItems().size() == 0) {
            // An empty result for empty input only hides the list, because there is no typed text
            // to report as unmatched.
            if(!TextUtils.isEmpty(activity.getCurrentInput())) {
                activity.showRecipientInputEmpty();
                activity.hideInputList();
                activity.mRIAdapter.clear();
                activity.showBottomPanel();
            } else {
                activity.hideInputList();
            }
        } else {
            activity.hideRecipientInputEmpty();
            activity.showInputList();
            String currentText = activity.getCurrentInput();
            // Results are applied only if their query equals the current input in lower case. So a
            // late answer to an earlier keystroke is dropped, e.g. results for "jo" arriving after
            // "joh" has been typed.
            if(currentText.toLowerCase().equals(result.getQuery())) {
                activity.mRIAdapter.setData(result.getItems(), activity.getCurrentInput());
                activity.mRecipientInputList.setSelection(0);
                activity.hideBottomPanel();
            }
        }
    }

}
