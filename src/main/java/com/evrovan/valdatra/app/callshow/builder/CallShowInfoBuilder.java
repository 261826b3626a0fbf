/*
 * Builds the CallShowInfo shown for a call from a CallerInfo: a main text, a description made from
 * contact name and place, a label, a rating, an avatar and a spam flag. The branch taken depends
 * on whether the caller's display text is empty and on the CallerInfo subtype. Afterwards, a
 * custom contact text and then a local mark, when present, override the label, and also the avatar
 * or rating. buildInfo has side effects as well: the marked-caller branch may hang up a fraud call
 * and open a block screen, and the business branch updates the caller's score and saves rating
 * state. describeCallHistory and formatCallTime produce the call-history text, and getIconForTag
 * picks a default avatar from a mark tag.
 */
package com.evrovan.valdatra.app.callshow.builder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callshow.OldModeBlockSuccessActivity;
import com.evrovan.valdatra.app.callshow.model.CallShowInfo;
import com.evrovan.valdatra.app.rating.RatingReporter;
import com.evrovan.valdatra.app.startup.CallOperatorSelector;
import com.evrovan.valdatra.app.util.CallLabelResolver;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.n.RatingRecord;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallStats;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CallNameInfo;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NameOnlyInfo;
import com.evrovan.valdatra.framework.telephony.model.NamedCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NumberCallInfo;
import com.evrovan.valdatra.framework.telephony.model.PhotoCallInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

public class CallShowInfoBuilder {
    /**
     * Returns null for null input.
     */
    public static CallShowInfo buildInfo(CallerInfo callerInfo) {

        // Empty strings and a rating of -1 stand for "nothing found" and are passed through
        // unchanged when no branch sets them.
        String number = "";
        String label = "";
        String address = "";
        String name = "";
        float rating = -1;
        Drawable avatar = null;
        boolean spam = false;

        if (callerInfo != null) {

            if (callerInfo != null) {
                number = callerInfo.getDisplayText();
                // A non-empty display text selects the titled branch; an empty one selects the
                // history/name branch below.
                boolean phoneRing = !TextUtils.isEmpty(number);

                PhoneNumberInfo p = callerInfo.getOwner();
                if (p != null) {
                    name = ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(p);
                    // Owner types 3 and 4 show the country name; every other type shows the city.
                    if (p.getType() == 3 || p.getType() == 4) {
                        address = p.getCountryName();
                    } else {
                        address = p.getCity();
                    }
                }

                // the caller info carries a title
                if (phoneRing) {
                    if (callerInfo instanceof CountCallerInfo) {
                        CountCallerInfo mark = (CountCallerInfo) callerInfo;
                        // A voice-marked caller keeps an empty label; otherwise the label is the
                        // fixed own-mark text, or the mark count, e.g. 12 gives "12人标记".
                        if (mark.isVoiceMarked()) {
                            // do nothing
                        } else if (mark.isEnabled()) {
                            label = "已被你标记";
                        } else {
                            label = String.format("%d人标记", mark.getMarkCount());
                        }

                        //if no custom avatar, then system one.
                        if (avatar == null) {
                            // getIconForTag returns null when the tag matches none of its
                            // keywords, leaving no avatar.
                            avatar = getIconForTag(mark.getMarkLabel());
                        }
                        
                        // The keyword is checked in the display text held in number at this point.
                        boolean isZhaPian = number.contains("诈骗");
                        if (isZhaPian) {
                            // Runs only when the switch preference is on (default off) and the
                            // call is not idle; it hangs up through the active operator and opens
                            // the block screen. Failures are printed and building continues.
                            boolean autoHangoff = SharedPrefs.getInstance().getBoolean("switch_zhapian_auto_hangoff", false);
                            if (autoHangoff) {
                                try {
                                    if(!CallStateStore.getInstance().isCallIdle()) {
                                        CallOperatorSelector.getActiveOperator().hangUp();
                                        Context context = ServiceLocator.getInstance().getContext();
                                        Intent zhaqpianIntent = new Intent();
                                        zhaqpianIntent.setClass(context, OldModeBlockSuccessActivity.class);
                                        // Needed because the context comes from ServiceLocator,
                                        // not from an Activity.
                                        zhaqpianIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(zhaqpianIntent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Spam is true when the display text contains either keyword, whether or
                        // not the call was hung up.
                        spam = isZhaPian || number.contains("骚扰");

                    } else if (callerInfo instanceof BusinessCallerInfo) {
                        BusinessCallerInfo bus = (BusinessCallerInfo) callerInfo;
                        // The business score is the starting rating, and the label comes from
                        // CallLabelResolver over the name, company and address.
                        rating = bus.getScore();
                        label = CallLabelResolver.firstNonBlank(bus.getName(), bus.getCompany(), bus.getAddress());

                        avatar = bus.getAvatar();

                        String bDescription = bus.getAlias();
                        // When an alias is present it replaces the main text, the badge replaces
                        // the avatar if there is one, and the label becomes the region, or the
                        // description if the region is empty.
                        if (!TextUtils.isEmpty(bDescription)) {
                            number = bDescription;
                            Drawable subLogo = bus.getBadge();
                        	if (subLogo != null) {
                            	avatar = subLogo;
                            }
                            label = bus.getRegion();
                            if (TextUtils.isEmpty(label)) {
                                label = bus.getDescription();
                            }
                        }

                        // Stays true when no stored rating exists; a stored rating replaces the
                        // score, marks the business info checked, and sets this flag to the
                        // opposite of shouldShowDialog.
                        boolean isAutoTrigger = true;
                        // p is checked for null here, as in the address lookup above.
                        RatingRecord record = p == null ? null : ServiceLocator.getInstance().getService(
                                RatingService.class).getRating(p.getNumber());
                        if (record != null) {
                            rating = record.getRating();
                            bus.setScore(record.getRating());
                            bus.setChecked(true);
                            isAutoTrigger = !ServiceLocator
                                    .getInstance().getService(RatingService.class)
                                    .shouldShowDialog(p.getNumber());
                        }

                        // Rating state is saved only for a known owner whose source is 1 and when
                        // auto-triggering applies.
                        if (p != null && bus.getSource() == 1 && isAutoTrigger) {
                            RatingReporter.saveRatingState(p.getNumber(), bus.getContactId(), true, bus.getName());
                        }

                    } else if (callerInfo instanceof NamedCallerInfo) {
                        NamedCallerInfo bus = (NamedCallerInfo) callerInfo;
                        if (TextUtils.isEmpty(bus.getSecondaryName())) {
                            label = "";
                        } else {
                            label = bus.getSecondaryName();
                        }
                    } else if (callerInfo instanceof PhotoCallInfo) {
                        PhotoCallInfo bus = (PhotoCallInfo) callerInfo;
                        if (bus.getIcon() != null) {
                            avatar = new BitmapDrawable(bus.getIcon());
                        }

                    }
                } else {
                    // no title: show call history or details, and the name in place of the title
                    if (callerInfo instanceof NumberCallInfo) {
                        NumberCallInfo bus = (NumberCallInfo) callerInfo;
                        // Example text: a last call 26 h ago that connected for 90 s gives
                        // "昨天曾通话2分钟".
                        label = describeCallHistory(bus.getDetail());
                    } else if (callerInfo instanceof NameOnlyInfo) {
                        NameOnlyInfo bus = (NameOnlyInfo) callerInfo;
                        label = !TextUtils.isEmpty(bus.getLabel()) ? bus.getLabel() : "";
                    } else if (callerInfo instanceof SimpleCallerInfo) {
                        SimpleCallerInfo bus = (SimpleCallerInfo) callerInfo;
                        label = bus.getName();
                    }
                    // The contact name moves into the main-text slot and is cleared, so the
                    // description below shows only the address; with no owner both end up empty.
                    number = name;
                    name = "";
                }

            }

            // Name and address joined by a space when both exist, e.g. name "A" and city "B" give
            // "A B"; otherwise whichever is present, or "".
            String nAddress = "";
            if (!TextUtils.isEmpty(address)) {
                nAddress = !TextUtils.isEmpty(name) ? (name + " " + address) : address;
            } else {
                nAddress = name;
            }
            // custom display text
            CallNameInfo cni = callerInfo.getContact();
            // A custom contact text overrides the label from any branch above and switches to the
            // default avatar.
            if (cni != null) {
                label = cni.getText();
                avatar = ServiceLocator.getInstance().getContext().getResources().getDrawable(R.drawable.call_show_default_v);
            }

            // local mark
            CallerInfo localMark = callerInfo.getParent();
            // The local mark is applied after the custom text, so it wins over it; its label with
            // a count reads e.g. 3 and "X" as "3人标记为X", and it clears the rating to -1. An empty
            // mark text changes nothing.
            if (localMark != null) {
                String markName = localMark.getDisplayText();
                if (!TextUtils.isEmpty(markName)) {
                    if (localMark instanceof CountCallerInfo) {
                        label = ((CountCallerInfo) localMark).getMarkCount() + "人标记为" + markName;
                    } else {
                        label = markName;
                    }
                    rating = -1;
                }

            }

            // The caller's children list is passed as the history.
            return new CallShowInfo(callerInfo.getOwner(), number, nAddress, label, rating, avatar, callerInfo.getChildren(), spam);
        }

        return null;
    }

    /**
     * A connected last call gives "<time ago>曾通话<duration>"; otherwise more than one incoming call
     * gives the count text, and one or none gives "<time ago>曾来电".
     */
    private static String describeCallHistory(CallStats info) {
        String description;
        if (info.isValidCall()) {
            // already talked
            description = String
                    .format("%s曾通话%s", formatCallTime(System.currentTimeMillis() - info.getLastCallTime(), false),
                            formatCallTime(info.getLastCallDuring(), true));
        } else {
            int timesCalled = info.getInCallCount();
            if (timesCalled > 1) {
                description = String.format("最近曾来电%d次", timesCalled);
            } else {
                description = String
                        .format("%s曾来电", formatCallTime(System.currentTimeMillis() - info.getLastCallTime(), false));
            }
        }

        return description;
    }

    /**
     * With isOnline the interval is read as seconds: under 60 gives seconds, otherwise rounded
     * minutes, e.g. 90 gives "2分钟". Otherwise it is read as milliseconds and rounded to days, so
     * 12 h or more already counts as one day ("昨天"). Under that, it is rounded to hours, so 40 min
     * gives "1小时前"; below 30 min it falls to seconds or minutes, e.g. 20 min gives "20分钟前".
     */
    private static String formatCallTime(long interval, boolean isOnline) {
        String timeDescription;
        if (isOnline) {
            long seconds = interval;
            if (seconds < 60) {
                timeDescription = seconds + "秒钟";
            } else {
                timeDescription = Math.round(seconds / 60.0f) + "分钟";
            }
        } else {
            // 1 day equals DateUtils.DAY_IN_MILLIS, that's 86400000ms
            int daysAgo = Math.round(interval / 86400000.0f);
            if (daysAgo > 2) {
                timeDescription = daysAgo + "天前";
            } else if (daysAgo == 2) {
                timeDescription = "前天";
            } else if (daysAgo == 1) {
                timeDescription = "昨天";
            } else {
                int hoursAgo = Math.round(interval / 3600000.0f);
                if (hoursAgo > 0) {
                    timeDescription = hoursAgo + "小时前";
                } else {
                    long seconds = interval / 1000;
                    if (seconds < 60) {
                        timeDescription = seconds + "秒钟前";
                    } else {
                        timeDescription = Math.round(interval / 60000.0f) + "分钟前";
                    }
                }
            }
        }

        return timeDescription;
    }
    
    /**
     * Keywords are tested in the order written, so a tag containing both "快递" and "骚扰" gets the
     * express icon; -1 means no match and yields null, since resource IDs are positive.
     */
    private static Drawable getIconForTag(String tag) {
        Drawable d = null;
        if (!TextUtils.isEmpty(tag)) {
            int drawableId = -1;
            if (tag.contains("同事")) {
                drawableId = R.drawable.call_show_default_friend;
            } else if (tag.contains("快递")) {
                drawableId = R.drawable.call_show_default_express;
            } else if (tag.contains("房产")) {
                drawableId = R.drawable.call_show_default_fangchan;
            } else if (tag.contains("骚扰")) {
                drawableId = R.drawable.call_show_default_harass;
            } else if (tag.contains("推销")) {
                drawableId = R.drawable.call_show_default_promote;
            } else if (tag.contains("出租车")) {
                drawableId = R.drawable.call_show_default_taxi;
            } else if (tag.contains("外卖")) {
                drawableId = R.drawable.call_show_default_waimai;
            } else if (tag.contains("诈骗")) {
                drawableId = R.drawable.call_show_default_zhapian;
            }

            if (drawableId > 0) {
                d = ServiceLocator.getInstance().getContext().getResources().getDrawable(drawableId);
            }
        }

        return d;
    }
}
