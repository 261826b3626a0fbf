/*
 * PopupWindow subtype that adds no behavior of its own.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.widget.PopupWindow;

public class MessageMenuPopupWindow extends PopupWindow{
}
