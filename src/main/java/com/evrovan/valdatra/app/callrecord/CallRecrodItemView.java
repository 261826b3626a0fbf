/*
 * A single call-log row that inflates call_record_item and fills its views from a CallRecord2 and
 * the NumberTagInfo attached to it. Callers either construct it with an item or reuse it through
 * update or bind, and each path ends in render. render picks one of three label layouts, then sets
 * the name, relative time, ring duration, call-type icon, verify badge, checkbox state, mark icon
 * and SIM name. mode chooses between checkbox and arrow, and baseTime is the reference point for
 * relative times.
 */
package com.evrovan.valdatra.app.callrecord;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.ContactNameUtil;

public class CallRecrodItemView extends FrameLayout {
       private Context context;

       /**
        * 1L shows the arrow; any other value, including the default 0 left by the XML constructor,
        * shows the checkbox.
        */
       private long mode;
       private long baseTime;

       private TextView info;
       private View checkbox;
       private View arrow;
       private View mark;
       private TextView markPre, markSuff;
       private ImageView contactorIcon;
       private TextView contactor;
       private TextView time;
       private TextView duration;

       private View dualSim;
       private TextView dualSimName;

       private CallRecord2 item;
       private boolean checked;
       /**
        * Static, so every instance shares the value most recently computed by the XML constructor.
        */
       private static int padding;
       private boolean dualSimVisible;
       private ImageView indicator;

       /**
        * Leaves item, mode and baseTime unset, so bind or update must run before the row shows
        * data.
        */
       public CallRecrodItemView(Context context, AttributeSet attr) {
               super(context, attr);
               this.context = context;
               initViews();
               padding = DensityUtil.dpToPx(context, 2.0F);
       }

       private void initViews() {
               LayoutInflater inflater = (LayoutInflater) context
                               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               inflater.inflate(R.layout.call_record_item, this);
               checkbox = findViewById(R.id.call_record_checkbox);
               arrow = findViewById(R.id.call_record_arrow);
               info = (TextView) findViewById(R.id.log_info);
               mark = findViewById(R.id.log_mark);
               markPre = (TextView) findViewById(R.id.log_mark_pre);
               markSuff = (TextView) findViewById(R.id.log_mark_suff);
               contactor = (TextView) findViewById(R.id.log_contactor);
               contactorIcon = (ImageView) findViewById(R.id.log_contactor_extra_icon);
               time = (TextView) findViewById(R.id.call_log_time);
               duration = (TextView) findViewById(R.id.log_duration);
               indicator = (ImageView) findViewById(R.id.call_record_indicating);
               dualSim = findViewById(R.id.call_log_dual_sim);
               dualSimName = (TextView) findViewById(R.id.call_log_dual_sim_name);
       }

       /**
        * Sets mode before rendering so that checkbox and arrow visibility follow the new mode.
        */
       public void bind(long mode, CallRecord2 item, long baseTime) {
               this.mode = mode;
               CallRecrodItemView.this.update(item, baseTime);
       }

       public CallRecrodItemView(Context context, CallRecord2 item,
                       long baseTime, long mode, boolean dualSimVisible) {
               super(context);
               this.baseTime = baseTime;
               this.context = context;
               this.item = item;
               this.mode = mode;
               this.dualSimVisible = dualSimVisible;
               initViews();
               // initViews must run before render, which writes to the views it looks up.
               render(this.item);
       }

       public void update(CallRecord2 item, long baseTime) {
               this.baseTime = baseTime;
               this.item = item;
               render(this.item);
       }

       public void setOnArrowClickListener(OnClickListener listener) {
               // A null listener leaves any existing click handlers in place.
               if (listener != null) {
                       arrow.setOnClickListener(listener);
                       // Clicks on the time text are forwarded to the arrow, so both reach the
                       // same listener.
                       time.setOnClickListener(new OnClickListener() {
                               public void onClick(View v) {
                                       arrow.performClick();
                               }
                       });
               }
       }

       public void setChecked(boolean checked) {
               // The background changes only on a real state change; a new view starts unchecked,
               // so setChecked(false) keeps the layout's default background.
               if (this.checked != checked) {
                       this.checked = checked;
                       checkbox.setBackgroundResource(checked ? R.drawable.blacklist_icon_select
                                       : R.drawable.blacklist_icon_unselect);
               }
       }

       @SuppressWarnings("deprecation")
       public void render(CallRecord2 item) {
               // A null item returns early and leaves the previous content showing.
               if (item == null)
                       return;

               // Modes other than 1 show the checkbox. Mode 1 shows the arrow instead.
               if (mode != 1L) {
                       checkbox.setVisibility(View.VISIBLE);
                       arrow.setVisibility(View.GONE);
               } else {
                       checkbox.setVisibility(View.GONE);
                       arrow.setVisibility(View.VISIBLE);
               }

               NumberTagInfo tag = item.getInfo();

               String number = tag.number;
               // Contacts show the tag text and then the raw number: tag "X" with number "123"
               // gives "X 123", while an empty tag gives "123" with no leading space.
               if (item.isContact) {
                       number = String.format("%s%s%s", tag.number,
                                       !TextUtils.isEmpty(tag.number) ? " " : "", item.number);
               }

               // Marked entries show a tag prefix and a number suffix. Verified entries that are
               // not spam, are contacts or have an empty tag use the plain info line. Every other
               // entry shows only the suffix.
               if (tag.isSales) {
                       // 有标记：显示标记信息
                       info.setVisibility(View.GONE);
                       mark.setVisibility(View.VISIBLE);
                       markPre.setVisibility(View.VISIBLE);
                       markSuff.setVisibility(View.VISIBLE);
                       markPre.setText(tag.tagName);
                       // The suffix is made visible before setNumberText, because that call hides
                       // it for empty text and a reused view must be shown again.
                       setNumberText(markSuff, number, tag.hasTag);
               } else if ((!tag.isSpam || (item.isContact || TextUtils
                               .isEmpty(tag.number)))
                               && tag.isVerified) {
                       // 正常显示，显示元信息
                       mark.setVisibility(View.GONE);
                       markPre.setVisibility(View.GONE);
                       markSuff.setVisibility(View.GONE);
                       info.setVisibility(View.VISIBLE);
                       info.setText(number);
               } else {
                       mark.setVisibility(View.VISIBLE);
                       markSuff.setVisibility(View.VISIBLE);
                       markPre.setVisibility(View.GONE);
                       info.setVisibility(View.GONE);
                       setNumberText(markSuff, number, tag.hasTag);
               }

               // With no name, the normalized number is shown instead.
               String name = TextUtils.isEmpty(item.name) ? ContactNameUtil
                               .normalizeNumber(item.number) : item.name;
               contactor.setText(name);
               time.setText(CallRecordFormatter.getInstance().formatTime(baseTime,
                               item.time));

               // 设置通话时长
               if (item.type == CallLog.Calls.MISSED_TYPE) {
                       // Short missed rings get a different text for marked or contact callers;
                       // formatRingDuration makes that choice.
                       duration.setText(formatRingDuration(item.duration,
                                       tag.isSales || item.isContact));
                       duration.setVisibility(View.VISIBLE);
               } else if (item.type == CallLog.Calls.REJECTED_TYPE) {
                       duration.setText("拒接");
                       duration.setVisibility(View.VISIBLE);
               } else {
                       duration.setVisibility(View.GONE);
               }

               // Call types outside the three handled ones keep whatever image the view already
               // has.
               setCallTypeIcon(indicator, item.type, item.duration);

               // The verify icon sits at the start of the suffix only when location text exists.
               if (TextUtils.isEmpty(tag.location)) {
                       markSuff.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
               } else {
                       markSuff.setCompoundDrawablesWithIntrinsicBounds(
                                       R.drawable.call_detail_verify_icon, 0, 0, 0);
               }

               setChecked(item.isIntercepted);

               if (item.isMarked) {
                       contactorIcon.setVisibility(View.VISIBLE);
               } else {
                       contactorIcon.setVisibility(View.GONE);
               }

               // When this is false, the SIM views keep the visibility the layout gives them.
               if (dualSimVisible) {
                       dualSim.setVisibility(View.VISIBLE);
                       // Slot two gets the second SIM name; every other simId gets the first.
                       if (DualSimManager.getInstance().isSlotTwo(item.simId)) {
                               dualSimName.setText(DualSimManager.getInstance().getSimTwoName());
                       } else {
                               dualSimName.setText(DualSimManager.getInstance().getSimOneName());
                       }
               }
       }

       private CharSequence formatDuration(long duration) {
               StringBuilder sb = new StringBuilder();
               sb.append("响铃");
               // Minutes are truncated: 75 seconds gives "响铃1分钟", and 45 gives "响铃45秒".
               if (duration >= 60) {
                       sb.append(duration / 60).append("分钟");
               } else {
                       sb.append(duration).append("秒");
               }
               return sb.toString();
       }

       private void setNumberText(TextView tv, String text, boolean hasTag) {
               if (!TextUtils.isEmpty(text)) {
                       boolean hasSpamSuffix = false;
                       // Any TAG_LABELS entry found anywhere in the text marks it as a bad number
                       // for coloring.
                       for (String tagLabel : NumberTagInfo.TAG_LABELS) {
                               if (text.contains(tagLabel)) {
                                       hasSpamSuffix = true;
                                       break;
                               }
                       }

                       // Text longer than 8 characters is cut to 8 plus an ellipsis, so
                       // "13800000000" becomes "13800000…".
                       tv.setText(text.length() > 8 ? text.subSequence(0, 8) + "…" : text);
                       if (hasSpamSuffix) {
                               tv.setTextColor(getResources().getColor(
                                               R.color.bad_number_color));
                       } else {
                               tv.setTextColor(getResources().getColor(
                                               R.color.normal_number_color));
                       }
               } else {
                       tv.setText("");
                       // Empty text also hides the view; callers that need it shown set it visible
                       // again first.
                       tv.setVisibility(View.GONE);
               }
       }

       private CharSequence formatRingDuration(long duration, boolean hasTag) {
               // Durations up to 5 seconds, including 0 and negatives, get a fixed text: "响铃5秒"
               // for marked or contact callers, otherwise "响一声". A 6-second ring goes to
               // formatDuration.
               if (Math.max(1, duration) > 5) {
                       return formatDuration(duration);
               } else {
                       if (hasTag) {
                               return "响铃5秒";
                       } else {
                               return "响一声";
                       }
               }
       }

       private void setCallTypeIcon(ImageView v, int callType, long duration) {
               int drawableId = 0;
               switch (callType) {
               case CallLog.Calls.INCOMING_TYPE:
                       drawableId = R.drawable.call_record_call_in;
                       break;
               case CallLog.Calls.OUTGOING_TYPE:
                       drawableId = R.drawable.call_record_call_out;
                       break;
               case CallLog.Calls.MISSED_TYPE:
               // Missed and rejected calls share the missed-call icon.
               case CallLog.Calls.REJECTED_TYPE:
                       drawableId = R.drawable.call_record_call_in_miss;
                       break;
               }
               if (drawableId != 0) {
                       v.setImageResource(drawableId);
               }
       }

}
