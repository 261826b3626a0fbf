/*
 * Shows an AlertDialog for a manual update. The title holds two parts separated by a tab: the
 * first is the dialog title and the second goes into an inner TextView. The message is split on
 * "$$" into list rows. Both buttons dismiss the dialog and pass param to the listener's onOk or
 * onCancel. Any exception, including a badly formed title, is printed and no dialog appears.
 */
package com.evrovan.valdatra.app.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;

public class ManualUpdateDialog {
    /**
     * Holds only the most recently created dialog.
     */
    private AlertDialog mAd;

    public void show(Context context, String title, View innerLayout, String okButtonText,
                     final ConfirmListener onClick, String cancelButtonText, final Object param,
                     String message, CharSequence bottomMessage) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // "Update\tVersion 1.4" gives two parts; a title with no tab or with more than one tab
            // throws below.
            String[] tStrings = title.trim().split("\t");

            if (tStrings == null || tStrings.length != 2) {
                throw new IllegalArgumentException("title content should be 'hello|world' style.");
            }

            builder.setTitle(tStrings[0]);
            builder.setView(innerLayout);
            // innerLayout must contain these ids; otherwise findViewById returns null and setText
            // throws, which the catch below handles.
            TextView tv = (TextView) innerLayout.findViewById(R.id.manual_dialog_title_inner);
            TextView tvBottom = (TextView) innerLayout.findViewById(R.id.manual_dialog_message_bottom);
            tvBottom.setText(bottomMessage);
            tv.setText(tStrings[1]);
            final ListView lv = (ListView) innerLayout
                    .findViewById(R.id.manual_dialog_message_list);
            // "Fix A$$Fix B" gives two rows. split always returns at least one element, so an
            // empty message gives one empty row.
            String[] messages = message.split(AppUpdateConstants.APP_UPDATE_TIPS_SEPARATOR);

            if (messages != null && messages.length > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        R.layout.manual_dialog_tv, messages);
                lv.setAdapter(adapter);
            }

            builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onClick.onOk(param);
                }
            });

            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onClick.onCancel(param);
                }
            });
            mAd = builder.create();
            mAd.setIcon(android.R.drawable.ic_dialog_info);
            // Cancelling by an outside touch does not run the negative button listener, so
            // onCancel is not called in that case.
            mAd.setCanceledOnTouchOutside(true);
            mAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
