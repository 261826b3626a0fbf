/*
 * Static helpers for a message conversation screen. They format message times relative to the
 * local day, and they bind status text, text color, bubble background and an animated icon onto
 * list item views. The last three are chosen from the code ContentRecognHelper.GetHoliday returns
 * plus the message box (index 0 for inbox, 1 for any other status). Other helpers open another
 * app's SMS composer, save an outgoing SMS as an outbox record, attach recognition results to a
 * merged message node, and show or slide the reply-number label and chooser. Two static flags hold
 * process-wide switches with plain getters and setters.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.dramelix.SmsHelper;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.AdRecognizer;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.kernel.RecResult;
import com.dramelix.report.KpiManager;
import com.dramelix.util.AppUtil;
import com.dramelix.util.MsgDb;
import com.dramelix.util.PhoneTypeUtil;
import com.dramelix.widget.ConfirmDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the two flags below are shared by all callers in the process rather
 * than per screen.
 */
public class ChatUiHelper {
    /**
     * Starts false and changes only through setMenuVisible; isMenuVisible returns it unchanged.
     */
    private static boolean sMenuVisible = false;
    /**
     * Starts false and is exposed through getRecognEnabled and setRecognEnabled; no other method
     * here reads it, including fillRecognResults.
     */
    private static boolean sRecognEnable = false;

    /**
     * Picks a pattern from how many local days separate the message from now, then formats with
     * it. Example: now is Monday 10:00 and the message is Saturday 22:15 of the same year; the day
     * numbers differ by 2, so the result is "前天 22:15". A message from nine days ago in the same
     * year gives "MM/dd HH:mm", and one from an earlier year gives "yyyy/MM/dd HH:mm".
     */
    public static String formatMessageTime(long when) {

        String timeFormat;
        // Both Time objects use the current zone, so the year fields and gmtoff values below are
        // local to the device.
        Time then = new Time(Time.getCurrentTimezone());
        Time nowTime = new Time(Time.getCurrentTimezone());

        nowTime.setToNow();
        // The current year is only consulted once a message is three or more days old.
        int thisYear = nowTime.year;

        then.set(when);
        int thenYear = then.year;

        // The current millis are read again here for the past-or-future test and the day number of
        // now.
        long nowTimeMillis = System.currentTimeMillis();

        // Day numbers use the device's local GMT offset, so the today, yesterday and day-before
        // splits fall at local midnight, matching the year test and the printed time.
        int nowDays = Time.getJulianDay(nowTimeMillis, nowTime.gmtoff);
        int thenDays = Time.getJulianDay(when, then.gmtoff);

        // Strictly earlier only: a timestamp equal to or later than the current millis goes to the
        // full-year branch.
        if (when < nowTimeMillis) {
            if (nowDays == thenDays) { // 当天
                timeFormat = "HH:mm";
            } else {
                if (nowDays - thenDays == 1) { // 昨天
                    timeFormat = "昨天 HH:mm";
                } else if (nowDays - thenDays == 2) { // 前天
                    timeFormat = "前天 HH:mm";
                } else if (thenYear < thisYear) {
                    timeFormat = "yyyy/MM/dd HH:mm";
                } else {
                    timeFormat = "MM/dd HH:mm";
                }
            }
        } else { // 未来时间肯定显示年
            timeFormat = "yyyy/MM/dd HH:mm";
        }

        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers. The Chinese words in the patterns are not pattern letters, so they are copied
        // into the output as they are.
        return new SimpleDateFormat(timeFormat, Locale.CHINA).format(new Date(when));
    }

    /**
     * Builds an "smsto:" SENDTO intent for the number and starts the first matching activity that
     * belongs to another package. If every match is in this app, or there are none, the method
     * returns without starting anything and without a toast. Only an address that fails the check,
     * or one that makes the check throw, gets the toast.
     */
    public static void startSmsComposer(Context context, String phoneNum) {
        boolean isPhoneNumber;
        try {
            isPhoneNumber = PhoneNumberUtils.isWellFormedSmsAddress(phoneNum);
        } catch (Exception e) {
            isPhoneNumber = false;
        }

        if (isPhoneNumber) {
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The query only lists candidates. The loop below takes them in the order returned and
            // uses the first one outside this package.
            List<ResolveInfo> resolve = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo resolveInfo : resolve) {
                String className = resolveInfo.activityInfo.name;
                String packageName = resolveInfo.activityInfo.packageName;
                // Skipping this app's own package makes sure the composer that opens belongs to a
                // different app.
                if (!packageName.equals(context.getPackageName())) {
                    // A fresh explicit intent with the same action and URI opens the chosen
                    // activity directly, without a chooser.
                    Intent i = new Intent();
                    i.setAction(intent.getAction());
                    i.setData(uri);
                    i.setComponent(new ComponentName(packageName, className));
                    context.startActivity(i);
                    return;
                }
            }
        } else {
            // The toast shows the rejected input followed by the "invalid number" text.
            Toast.makeText(context, phoneNum + "是无效号码", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same check as startSmsComposer. Any exception thrown by PhoneNumberUtils is turned
     * into false, so callers only ever get true or false.
     */
    static boolean isValidAddress(String address) {
        boolean valid;
        try {
            valid = PhoneNumberUtils.isWellFormedSmsAddress(address);
        } catch (Exception e) {
            valid = false;
        }

        return valid;
    }

    /**
     * srcTyep is not read. When the label is covered, Label 2 shows the second SIM's name and any
     * other value, including 0 or 1, shows the first. Otherwise the view is GONE, so it takes no
     * space.
     */
    static void bindDialLabel(TextView textView, int srcTyep, boolean isCoverd, int Label) {
        //暂时未处理srcType
        if (isCoverd) {
            textView.setVisibility(View.VISIBLE);
            if (Label == 2) {
                textView.setText(DualSimManager.getInstance().getSimTwoName());
            } else {
                textView.setText(DualSimManager.getInstance().getSimOneName());
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * In sending mode the merged node's counters decide the text. Pending is checked first, so a
     * node with 2 pending and 1 sent still shows sending. For example, 3 pending shows "群发中(3)…".
     * A node with no pending and no sent messages is shown as failed, prefixed with the contact
     * name.
     */
    static void bindMsgIndicator(TextView textView, boolean isSending, MergedMsgNode node) {
        if (isSending) {
            if (node.getPendingCount() > 0) {
                if (node.getPendingCount() == 1) {
                    textView.setText(sendingStatusSpan("发送中…"));
                } else {
                    textView.setText(sendingStatusSpan("群发中(" + node.getPendingCount() + ")…"));
                }
            } else if (node.getSentCount() > 0) {
                textView.setText(formatMessageTime(node.date));
            } else {
                textView.setText(failedStatusSpan(node.contactName + ", 发送失败"));
            }
        } else {
            // Inbox and sent show the time. Any other status is shown as failed.
            if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX || node.status == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
                // Outbox and queued both count as still in progress, matching the status sendSms
                // writes for a new message.
                textView.setText(sendingStatusSpan("发送中…"));
            } else if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX
                    || node.status == TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
                textView.setText(formatMessageTime(node.date));
            } else {
                textView.setText(failedStatusSpan("发送失败"));
            }
        }
    }

    /**
     * Grey italic styling covers the whole string. With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted
     * later at either end is not styled.
     */
    private static SpannableString sendingStatusSpan(String status) {
        SpannableString s = new SpannableString(status);
        // An ARGB literal with full alpha, so the text colour is opaque.
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFc3c3c3);
        s.setSpan(span, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
        s.setSpan(styleSpan, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * The failure style uses a different opaque colour and a normal rather than italic style span
     * over the whole string.
     */
    private static SpannableString failedStatusSpan(String status) {
        SpannableString s = new SpannableString(status);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFff6400);
        s.setSpan(span, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        s.setSpan(styleSpan, 0, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Asks for the code using box index 0 for inbox and 1 for any other status. Only code 600320
     * makes the view visible with a frame-animated background. For inbox, the explicit 600218 and
     * 600220 cases hide the view just as the default does.
     */
    static void bindGifIcon(MergedMsgNode item, ImageView view) {

        int holidayId;
        if (item.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            // A null body is replaced with an empty string before the lookup.
            String text = item.body == null ? "" : item.body;
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 0, item.date);
            switch (holidayId) {
                case 600218:
                    view.setVisibility(View.GONE);
                    break;
                case 600220:
                    view.setVisibility(View.GONE);
                    break;
                case 600320:
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.chunjie_gif);
                    // The cast requires R.drawable.chunjie_gif to inflate as an AnimationDrawable.
                    // The animation starts right after the background is set, and the view is
                    // already visible by then.
                    AnimationDrawable frameAnimation = (AnimationDrawable) view
                            .getBackground();
                    frameAnimation.start();
                    break;
                default:
                    view.setVisibility(View.GONE);
            }
        } else {
            String text = item.body == null ? "" : item.body;
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 1, item.date);
            if (holidayId == 600320) {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.chunjie_gif);
                AnimationDrawable frameAnimation = (AnimationDrawable) view
                        .getBackground();
                frameAnimation.start();
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置Text颜色
     */
    static void bindTextStyle(SmsTextView cn, MergedMsgNode item) {
        // A selected item keeps its current RGB and gets alpha 0x80, and the holiday lookup is
        // skipped. Example: 0xFF333333 becomes 0x80333333. Because the old alpha is masked off,
        // calling this again on a selected item keeps alpha at 0x80 rather than fading further.
        if (item.isSelected()) {
            int color = cn.getCurrentTextColor();
            cn.setTextColor(0x80 << 24 | (color & 0xffffff));
            return;
        }
        // Unselected items take their colour from the code: 600218 and 600220 share one colour and
        // 600320 has its own. Other codes fall back to the main item font colour for inbox and to
        // white for every other status.
        Resources res = cn.getResources();
        int id;
        int holidayId;
        String text = item.body == null ? "" : item.body;
        if (item.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 0, item.date);
            switch (holidayId) {
                case 600218:
                    id = R.color.chuxihou;
                    break;
                case 600220:
                    id = R.color.chuxihou;
                    break;
                case 600320:
                    id = R.color.chujiegif;
                    break;
                default:
                    id = R.color.main_item_name_font_color;
            }
            cn.setTextColor(res.getColor(id));
        } else {
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 1, item.date);
            switch (holidayId) {
                case 600218:
                case 600220:
                    id = R.color.chuxihou;
                    break;
                case 600320:
                    id = R.color.chujiegif;
                    break;
                default:
                    id = R.color.white;
            }
            cn.setTextColor(res.getColor(id));
        }
    }

    /**
     * The bubble side comes from the box: inbox uses the left drawables and every other status
     * uses the right ones. Within a side, the code and isFollower pick between the follower and
     * rect variants of each themed drawable.
     */
    static void bindBubbleBackground(View bl, MergedMsgNode item, boolean isFollower) {
        int holidayId;

        if (item.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            String text = item.body == null ? "" : item.body;
            // Inbox messages are looked up with box index 0, as in bindGifIcon and bindTextStyle,
            // so the three binders agree on the code for the same message.
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 0, item.date);
            switch (holidayId) {
                case 601101:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_follower_wanshengjie);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_wanshengjie);
                    }
                    break;
                case 601111:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_follower_guanggun);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_guanggun);
                    }
                    break;
                case 600218:
                case 600220:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_chunjie);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_follower_chunjie);
                    }
                    break;
                case 600320:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_chunjiegif);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_follower_chunjiegif);
                    }
                    break;
                case 600908:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_follower_zhongqiu);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_zhongqiu);
                    }
                    break;
                default:
                    if (isFollower) {
                        bl.setBackgroundResource(R.drawable.item_chat_bg_left_follower);
                    } else {
                        bl.setBackgroundResource(R.drawable.item_chat_bg_left_rect);
                    }
            }
        } else {
            String text = item.body == null ? "" : item.body;
            // Non-inbox messages are looked up with box index 1.
            holidayId = ContentRecognHelper.getInstance().GetHoliday(
                    text, 1, item.date);
            switch (holidayId) {
                case 601101:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_follower_wanshengjie);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_rect_wanshengjie);
                    }
                    break;
                case 601111:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_follower_guanggun);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_rect_guanggun);
                    }
                    break;
                case 600218:
                case 600220:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_rect_chunjie);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_follower_chunjie);
                    }
                    break;
                case 600320:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_left_rect_chunjiegif);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_follower_chunjiegif);
                    }
                    break;
                case 600908:
                    if (isFollower) {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_follower_zhongqiu);
                    } else {
                        bl
                                .setBackgroundResource(R.drawable.item_chat_bg_right_rect_zhongqiu);
                    }
                    break;
                // these days use the plain bubble even when sending failed
                case 601023:
                case 601107:
                case 601122:
                case 601127:
                case 601207:
                case 601224:
                case 601225:
                    if (isFollower) {
                        bl.setBackgroundResource(R.drawable.item_chat_bg_right_follower);
                    } else {
                        bl.setBackgroundResource(R.drawable.item_chat_bg_right_rect);
                    }
                    break;
                // Only this default branch checks MESSAGE_TYPE_FAILED. Each listed code above
                // picks its drawable whatever the status is.
                default:
                    if (isFollower) {
                        if (item.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
                            // 发送失败
                            bl.setBackgroundResource(R.drawable.bg_sending_failed_follower);
                        } else {
                            bl.setBackgroundResource(R.drawable.item_chat_bg_right_follower);
                        }
                    } else {
                        if (item.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
                            bl.setBackgroundResource(R.drawable.bg_sending_failed);
                        } else {
                            bl.setBackgroundResource(R.drawable.item_chat_bg_right_rect);
                        }
                    }
            }
        }
    }

    /**
     * Hides the resend button first, so a holder that showed it for an earlier message does not
     * keep it. The button then reappears only when the status test below passes.
     */
    static void bindStatusViews(final MergedMsgNode node, final int position,
                                 ChatViewHolder holder, ThreadItemHolder localHolder, final ChatListCallbacks.ResendListener listener, final boolean inActionMode) {

        holder.resendButton.setVisibility(View.GONE);

        // The resend button shows only outside action mode and for statuses other than outbox,
        // queued, inbox and sent.
        if (!inActionMode && node.status != TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX
                && node.status != TextBasedSmsColumns.MESSAGE_TYPE_QUEUED
                && node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX
                && node.status != TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
            holder.resendButton.setVisibility(View.VISIBLE);
            // The content colour is set to grey only inside this branch.
            holder.content.setTextColor(Color.parseColor("#a0a0a0"));
            // The listener captures the final node and position, so a click resends the message
            // this holder was bound to at this call, passing true as the third argument.
            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.resendMsg(node, position, true);
                }
            });
        }
    }

    /**
     * Builds an outbox MsgNode for the new text, saves it through MsgDb, and returns it with the
     * stored id. The caller's TelNode is changed: its threadId is filled in when it was 0, and its
     * msgCount goes up by one.
     */
    static MsgNode sendSms(Context context, TelNode node, String body, String address,
                                     String displayName, int simId) {
        MsgNode msg = new MsgNode();

        // The old id is kept before the lookup below overwrites node.threadId, so the
        // new-recipient test near the end still sees 0.
        int oldThreadId = node.threadId;
        if (node.threadId == 0) {
            // The thread is looked up by the address as passed in, before normalisation.
            node.threadId = MsgDb.getThreadIdByRecipient(address);
        }

        // The message inherits the resolved thread id, so the saved record and the node point at
        // the same thread.
        msg.threadId = node.threadId;
        msg.mark = -1;
        msg.bodyType = 0;
        msg.folder = 1;

        msg.subType = -1;
        // Other code treats outbox and queued as "still sending".
        msg.status = TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX;
        msg.contactName = displayName;

        // The normalised address is used both on the node and in the saveSms call below.
        msg.address = SmsHelper.normalizeAddress(address);
        msg.body = body;
        // This timestamp is saved to the database and kept on the node, so both carry the same
        // date.
        msg.date = System.currentTimeMillis();

        // Set the sim card according to user selection.
        msg.simId = simId;

        // The returned id is stored on msg, so updateMsgNode below receives a node that already
        // carries it.
        msg.msgId = MsgDb.saveSms(msg.threadId, msg.address, body, msg.date,
                msg.status, msg.folder, msg.simId);

        // The count rises once per call, whether or not the thread existed before.
        node.msgCount++;

        if (oldThreadId == 0) { // in case new recipient
            SmsHelper.deleteNode(node);
        }

        // Runs last, after deleteNode for a new recipient, and receives the fully populated
        // message.
        SmsHelper.updateMsgNode(msg);

        return msg;
    }

    /**
     * 回复短信和识别短信开关
     */
    public static boolean isMenuVisible() {
        return sMenuVisible;
    }

    public static void setMenuVisible(boolean visible) {
        sMenuVisible = visible;
    }

    /**
     * Returns the flag set by setRecognEnabled, which starts false.
     */
    public static boolean getRecognEnabled() {
        return sRecognEnable;
    }

    public static void setRecognEnabled(boolean b) {
        sRecognEnable = b;
    }

    /**
     * Only selectable nodes are processed. One RecResult array is fetched and reused for every
     * category. Reply recognition is filled for both boxes, while ad, bank, owe, plane and common
     * results are filled only for inbox. sType uses the same 0 for inbox, 1 otherwise convention
     * as the holiday lookups.
     */
    public static void fillRecognResults(ContentRecognHelper recognHelper,
                                         MergedMsgNode node, String cardNums, String cardName,
                                         boolean needAd) {
        int sType;
        if (node.isSelectable()) {
            sType = node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? 0 : 1;

            RecResult results[] = recognHelper
                    .GetListWithSTypeByBoxIndex(node.body,
                            node.date, sType, cardNums);

            node.replyRecogns = recognHelper.GetReplyRecognFromList(results,
                    sType);

            if (node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
                if (needAd) {
                    // The code parsed from the body is compared with ad item ids, but only from
                    // ads whose publisher number equals this node's address.
                    String code = SmsHelper.parseEmbeddedNumber(node.body);
                    for (AdRecognizer.AdData adData : AdRecognizer.getInstance().getData()) {
                        if (adData.mPubPhoneNum.equals(node.address)) {
                            // a matching ad replaces every other recognition
                            for (AdRecognizer.AdItemData adItemData : adData.AdDataItem) {
                                // Within each item, the single-item id is tested before the
                                // multi-item major id. The first hit sets one ad field and
                                // returns, leaving the bank, owe, plane and common fields
                                // untouched.
                                if (adItemData.mAdSingleItemData != null && code.equals(adItemData.mAdSingleItemData.mSingleId)) {
                                    node.adSingleItem = adItemData.mAdSingleItemData;
                                    return;
                                } else if (adItemData.mAdMulItemData != null && code.equals(adItemData.mAdMulItemData.mMajorId)) {
                                    node.adMulItem = adItemData.mAdMulItemData;
                                    return;
                                }
                            }
                        }
                    }
                }

                // The card branches are tested in the order 200, 15, 11, and at most one runs.
                // Example: cardNums "11,200" fills only bankRecogn, because "200" is matched
                // first.
                if (AppUtil.containsInCommaList(cardNums,
                        "200")) {
                    node.bankRecogn = recognHelper.GetBankRecognFromList(
                            results, sType);
                } else if (AppUtil.containsInCommaList(cardNums,
                        "15")) {
                    node.oweRecogn = recognHelper.GetOweRecognFromList(results,
                            sType);
                    // When no owe result is found, common items are fetched here as well.
                    if (node.oweRecogn == null) {
                        node.commonItems = recognHelper.GetCommonRecogn(
                                node.body, node.date, cardName);
                    }
                } else if (AppUtil.containsInCommaList(cardNums,
                        "11")) {
                    node.planeRecogn = recognHelper
                            .GetPlaneRecognFromList(results, sType);
                }
                // Runs for every inbox node that was not returned early by an ad match, whichever
                // card branch ran before it.
                node.commonItems = recognHelper.GetCommonRecogn(node.body,
                        node.date, cardName);
            }
        }
    }

    /**
     * 没有实现联系人信息api，此处直返回空串
     */
    static String getExtraInfo(Context context, String address) {
        // Because this is always empty, setReplyParam never adds its extra-info segment.
        return "";
    }

    /**
     * Does nothing when the address is empty or the label is already visible, so repeated calls do
     * not rebind it. Otherwise it shows the number, a subtitle built with recent set to true, and
     * attaches the listener to the change link.
     */
    static void showReplyLabel(Context context, View root, View.OnClickListener listener,
                                String address) {
        if (TextUtils.isEmpty(address) || root.getVisibility() == View.VISIBLE) {
            return;
        }

        root.setVisibility(View.VISIBLE);

        TextView numView = (TextView) root.findViewById(R.id.chat_reply_num);
        numView.setText(address);

        TextView paramView = (TextView) root.findViewById(R.id.chat_reply_param);
        setReplyParam(paramView, address, true);

        TextView changeView = (TextView) root.findViewById(R.id.chat_reply_change);
        changeView.setOnClickListener(listener);
    }

    /**
     * Joins the phone type label, the extra info and the "最近" marker with " | ", adding a
     * separator only once something precedes it, and wraps the result as "( ... )". Example: a
     * label L with recent true gives "( L | 最近 )". With no label and recent false, the view is
     * cleared to "".
     */
    static void setReplyParam(TextView paramView, String replyNumber, boolean recent) {
        Context context = paramView.getContext();

        StringBuilder subtitle = new StringBuilder();
        String phoneLabel = PhoneTypeUtil.getPhoneTypeLabel(context, replyNumber);
        if (!TextUtils.isEmpty(phoneLabel)) {
            subtitle.append(phoneLabel);
        }
        String extraParam = getExtraInfo(context, replyNumber);
        if (!TextUtils.isEmpty(extraParam)) {
            if (subtitle.length() > 0) {
                subtitle.append(" | ");
            }
            subtitle.append(extraParam);
        }

        if (recent) {
            if (subtitle.length() > 0) {
                subtitle.append(" | ");
            }
            subtitle.append("最近");
        }

        if (subtitle.length() > 0) {
            paramView.setText("( " + subtitle.toString() + " )");
        } else {
            paramView.setText("");
        }
    }

    /**
     * The cancel button slides the panel out, hides it, and calls KpiManager with "AEJ". The
     * number list is rebuilt on each call, and each row's tag holds its number, so the shared
     * listener can tell which one was chosen. An empty list still shows the panel with no rows.
     */
    @SuppressLint("InflateParams")
    static void showReplyChooser(final View root, List<String> replyNumbers,
                                       View.OnClickListener listener) {
        root.findViewById(R.id.change_reply_num_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        root.startAnimation(createToggleAnimation(false));
                        root.setVisibility(View.GONE);

                        KpiManager.removeKpiAsyncWithContext(v.getContext(),
                                "AEJ");
                    }
                });

        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        ViewGroup container = (ViewGroup) root.findViewById(R.id.change_reply_num_linearly);

        // Clearing first stops repeated calls from adding duplicate rows.
        container.removeAllViews();
        for (String number : replyNumbers) {
            // Inflating with a null parent drops the row root's layout parameters, so addView
            // below gives it the container's defaults.
            View nodeView = inflater.inflate(R.layout.item_change_reply_number, null);
            View tvItemRoot = nodeView.findViewById(R.id.item_change_reply_number_root);
            TextView tvItem = (TextView) tvItemRoot.findViewById(R.id.item_change_reply_number_tv);
            tvItem.setText(number);
            tvItemRoot.setTag(number);
            tvItemRoot.setOnClickListener(listener);

            container.addView(nodeView);
        }

        // The panel is made visible before the slide-in animation starts.
        root.setVisibility(View.VISIBLE);
        root.startAnimation(createToggleAnimation(true));
    }

    /**
     * Moves the view vertically by its own height and leaves the horizontal position unchanged.
     * Sliding in goes from one height below to its place, and sliding out does the reverse, over
     * 300 ms with acceleration. A listener is attached only when one is given.
     */
    static TranslateAnimation createSlideAnimation(boolean in, Animation.AnimationListener listener) {
        TranslateAnimation slideAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, in ? 1.0f : 0f, Animation.RELATIVE_TO_SELF,
                in ? 0f : 1.0f);
        slideAni.setInterpolator(new AccelerateInterpolator());
        slideAni.setDuration(300);
        if (listener != null) {
            slideAni.setAnimationListener(listener);
        }

        return slideAni;
    }

    /**
     * Uses the same slide with no listener.
     */
    static TranslateAnimation createToggleAnimation(boolean in) {
        return createSlideAnimation(in, null);
    }

    /**
     * Shows the dialog only for a node that is not a group and whose type TelNode.isValidId
     * rejects. The context argument is not read.
     */
    static void showContactMenu(Context context, View telNodeView, TelNode node, String[] menuParam) {
        if (!TelNode.isValidId(node.type) && !node.isGroup()) {
            ConfirmDialog2.show(telNodeView, node.name, node.getFormattedAddress(), menuParam);
        }
    }
}
