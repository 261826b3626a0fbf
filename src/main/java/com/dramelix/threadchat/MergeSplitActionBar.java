package com.dramelix.threadchat;

import android.widget.PopupWindow;

/**
 * The bar of actions shown over a conversation in merge and split mode; the screen only
 * dismisses it when the mode ends.
 */
class MergeSplitActionBar extends PopupWindow {
}
