package com.dramelix.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a six-value mode of the list under it, 0 to 5, each with a setter and a test; starts
 * in contact mode (the plain list). Every text
 * change is forwarded to the listener.
 */
public class MainSearchView extends EditText {

    private final int stateContact = 0;
    private final int stateNumber = 1;
    private final int stateHistory = 2;
    private final int stateNoResult = 3;
    private final int stateMessage = 4;
    private final int stateFiltered = 5;

    /**
     * Changes only through the set methods, never through text edits.
     */
    private int state = 0;
    private SearchTextListener listener = null;

    public MainSearchView(Context context) {
        super(context);
    }

    public MainSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEditTextChInterface(SearchTextListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before super, with the whole current text; nothing is sent while no
     * listener is set.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        if (text != null && listener != null) {
            listener.onTextChanged(text.toString());
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public boolean isContactMode() {
        return state == stateContact;
    }

    public void switchToContactMode() {
        state = stateContact;
    }

    public boolean isNumberMode() {
        return state == stateNumber;
    }

    public void switchToNumberMode() {
        state = stateNumber;
    }

    public boolean isMessageMode() {
        return state == stateMessage;
    }

    public void switchToMessageMode() {
        state = stateMessage;
    }

    public boolean isFilteredMode() {
        return state == stateFiltered;
    }

    public void switchToFilteredMode() {
        state = stateFiltered;
    }

    public boolean isHistoryMode() {
        return state == stateHistory;
    }

    public void switchToHistoryMode() {
        state = stateHistory;
    }

    public boolean isNoResultMode() {
        return state == stateNoResult;
    }

    public void switchToNoResultMode() {
        state = stateNoResult;
    }
}
