/*
 * Reports soft-keyboard visibility. The constructor registers the object for global layout
 * callbacks on the given view, and each layout pass forwards the result of isKeyboardVisible to a
 * weakly held listener.
 */
package com.dramelix.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sg.valdatra.R;

import java.lang.ref.WeakReference;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private WeakReference<KeyboardListener> listenerRef;
    private final View rootView;

    public interface KeyboardListener {
        void onKeyboardVisible(boolean visible);
    }

    public KeyboardVisibilityDetector(View view) {
        this.rootView = view;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        // The weak reference means the detector does not keep the listener alive; once the
        // listener is collected, callbacks silently stop.
        this.listenerRef = new WeakReference<>(listener);
    }

    public boolean isKeyboardVisible() {
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        // Measures the height hidden below the visible frame. With a root bottom of 1920 px and a
        // visible frame bottom of 1100 px, the 820 px difference must exceed the
        // min_keyboard_height dimension.
        return this.rootView.getRootView().getBottom() - r.bottom > this.rootView.getResources().getDimensionPixelSize(R.dimen.min_keyboard_height);
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before setListener is called are ignored.
        if (this.listenerRef != null) {
            KeyboardListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onKeyboardVisible(isKeyboardVisible());
            }
        }
    }
}
