package com.dramelix.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a six-value state, 0 to 5, each with a setter and a test; starts idle. Every text
 * change is forwarded to the listener.
 */
public class MainSearchView extends EditText {

    private final int stateIdle = 0;
    private final int stateEditing = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateSearching = 4;
    private final int stateFive = 5;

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

    public boolean isIdle() {
        return state == stateIdle;
    }

    public void setIdle() {
        state = stateIdle;
    }

    public boolean isEditing() {
        return state == stateEditing;
    }

    public void setEditing() {
        state = stateEditing;
    }

    public boolean isSearching() {
        return state == stateSearching;
    }

    public void setSearching() {
        state = stateSearching;
    }

    public boolean isStateFive() {
        return state == stateFive;
    }

    public void setStateFive () {
        state = stateFive;
    }

    public boolean isStateTwo() {
        return state == stateTwo;
    }

    public void setStateTwo () {
        state = stateTwo;
    }

    public boolean isStateThree() {
        return state == stateThree;
    }

    public void setStateThree () {
        state = stateThree;
    }
}
