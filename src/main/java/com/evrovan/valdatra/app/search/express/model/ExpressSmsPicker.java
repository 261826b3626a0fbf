/*
 * Handles one incoming message off the caller's thread. It looks up a number using the sender as
 * the keyword, ignores numbers already in history, and asks the remote service for details with
 * source "sms". Only a status of 1 saves the returned record and yields a result. On completion, a
 * non-null result bumps a pingback count and, while the pick-popup setting is false, opens a
 * confirm dialog. Showing the dialog sets that setting to true, so later picks skip the dialog
 * while it stays set.
 */
package com.evrovan.valdatra.app.search.express.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressSettings;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteClient;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;

public class ExpressSmsPicker {
    private String sender;
    private String text;

    public ExpressSmsPicker(String sender, String text) {
        this.sender = sender;
        this.text = text;
    }

    /**
     * Any exception thrown while submitting is printed and swallowed.
     */
    public void pickFromSms() {
        try {
            TaskExecutor.getInstance().submit(new BackgroundTask() {

                @Override
                protected Object doWork() throws Exception {
                    return lookupSmsExpress();
                }

                @Override
                protected void onCompletion(Object result, Throwable err,
                        boolean isCancelled) {
                    onPickFinished((ExpressLookup.ExpressInfo) result, err, isCancelled);
                }

                protected ExpressLookup.ExpressInfo lookupSmsExpress() throws Exception {
                    ExpressLookup lookup = ServiceLocator
                            .getInstance().getService(ExpressLookup.class);
                    // The sender, not a fixed string, selects the rule set, so the model's first
                    // column must match sender values.
                    ExpressLookup.ExpressInfo result = lookup.lookup(sender, text);

                    // An empty number, from a prefix followed by no digits, counts as no match.
                    if (result != null && result.number != null
                            && !TextUtils.isEmpty(result.number)) {
                        if (ExpressHistoryDao.getInstance()
                                .findByNumber(result.number) != null) {
                            // Returning null here also suppresses the pingback and the dialog for
                            // duplicates.
                            return null;// ignore
                        }

                        ExpressRemoteApi.ExpressQueryResult apiResult = ExpressRemoteClient
                                .getInstance().queryExpressDetail(
                                        result.number, result.company, "sms");
                        // A null response or any status other than 1 leaves history untouched.
                        if (apiResult == null) {
                            return null;
                        } else if (apiResult.status != 1) {
                            return null;
                        } else {
                            ExpressHistoryDao.getInstance().saveRecord(
                                    apiResult.record);
                        }
                    } else {
                        return null;
                    }

                    // This is the only path that returns a non-null result.
                    return result;
                }

                protected void onPickFinished(ExpressLookup.ExpressInfo expressInfo,
                        Throwable err, boolean isCancelled) {
                    // The error and cancellation flags are not consulted; the decision rests on
                    // the result alone.
                    if (expressInfo != null) {
                        PingbackService.getInst().increamentPingBackCount("SM_TQ");
                        if (!ExpressSettings.getInstance().isPickSmsPopEnabled()) {
                            showConfirmDialog(expressInfo);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmDialog(ExpressLookup.ExpressInfo expressInfo) {
        Context ctx = ServiceLocator.getInstance().getContext();
        String confirmMessage = ctx
                .getString(R.string.search_express_pick_from_sms_title);

        Intent i = new Intent(ctx, ConfirmDialogCommon.class);

        // The title resource is used as a format string with the tracking number substituted.
        i.putExtra("key_message",
                String.format(confirmMessage, expressInfo.number));
        i.putExtra(
                "key_confirm_ok_btn_text",
                ctx.getString(R.string.search_express_pick_from_sms_button));
        i.putExtra(
                "key_confirm_ok_btn_color",
                ctx.getResources().getColor(
                        R.color.confirm_dialog_button_green));
        i.putExtra("key_control_flags",
                4L);
        i.putExtra("key_message_gravity_flag",
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        i.putExtra("key_dialog_style",
                6);

        // Company and number travel with the dialog under their own keys.
        i.putExtra("expresscompany", expressInfo.company);
        i.putExtra("expressnumber", expressInfo.number);

        // This flag lets the activity start when the context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(i);
        // Setting the flag right after launching keeps later picks from opening another dialog
        // while it stays true.
        ExpressSettings.getInstance().setPickSmsPopEnabled(true);
    }
}
