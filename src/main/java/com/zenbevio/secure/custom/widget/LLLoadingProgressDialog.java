package com.zenbevio.secure.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pay screens' modal "working" dialog: a spinner and a line of text.
 */
public class LLLoadingProgressDialog extends Dialog {
    private final TextView messageView;

    private LLLoadingProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);
        setContentView(content);
        setCancelable(false);
    }

    public static LLLoadingProgressDialog createDialog(Context context) {
        return new LLLoadingProgressDialog(context);
    }

    public LLLoadingProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
