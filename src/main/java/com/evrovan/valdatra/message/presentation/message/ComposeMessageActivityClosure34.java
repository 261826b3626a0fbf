/*
 * Runnable that puts the working message text back into the editor while keeping the editor state,
 * and moves the cursor to the end.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure34 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure34(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        CharSequence text = activity.mWorkingMessage.getText();
        // A null text leaves the editor untouched.
        if(text != null) {
            activity.mTextEditor.setTextKeepState(text);
            activity.mTextEditor.setSelection(activity.mTextEditor.length());
        }
    }

}
