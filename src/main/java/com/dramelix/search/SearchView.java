package com.dramelix.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Forwards text changes like MainSearchView, without any state.
 */
public class SearchView extends EditText {

    private SearchTextListener listener = null;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEditTextChInterface(SearchTextListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before super and gets the whole current text, not the changed range.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        if (text != null && listener != null) {
            listener.onTextChanged(text.toString());
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

}
