/*
 * Builds a confirm/cancel dialog around a DialogNormalView. The button labels come from string
 * resources and the given text is the content.
 */
package com.evrovan.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.R;
import com.evrovan.view.DialogNormalView;

@SuppressLint("InflateParams")
public class DialogUtil {

    /**
     * Back dismisses the dialog but touches outside it do not. The width comes from a dimension
     * resource and the height wraps the content.
     */
    private static Dialog buildDialog(Context context, View view) {
        final Dialog d = new Dialog(context, R.style.dialog_type);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(true);

        int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.tgl_update_dialog_width);

        d.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        return d;
    }

    public static Dialog createTipDialog(Context context, String dialogContent, final DialogListener listener) {
        DialogNormalView alertView = new DialogNormalView(context);
        alertView.setOkDes(context.getResources().getString(R.string.save_delete));
        alertView.setCancelDes(context.getResources().getString(R.string.tgl_cancel_str));
        alertView.setContent(dialogContent);

        // Button handling is left to the view, which receives the caller's listener directly.
        alertView.setDialogListener(listener);

        return buildDialog(context, alertView);
    }


    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }
}
