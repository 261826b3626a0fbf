/*
 * Callback the list row uses to ask for a failed message to be sent again.
 */
package com.evrovan.valdatra.message.presentation.message;

public interface OnMessageItemClicked {
    public void reSend(MessageItem item);
}
