/*
 * Shows an array of text segments as one string in a TextView. Each segment gets its own color and
 * an optional underline. When a listener is given, a click on a segment reports that segment's
 * index. Segments are joined in order, and each is found again by searching the joined text, so
 * formatting is applied per segment range.
 */
package com.evrovan.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public class NoContentViews {

    /**
     * Returns without touching the view when tv, spans or colors is null, or when spans and colors
     * differ in length. lines may be null or shorter than spans; segments past its end get no
     * underline.
     */
    public static void setClickableSpans(TextView tv, String[] spans, int[] colors, boolean[] lines, final NoContentClickListener listener) {
        if (spans == null || colors == null || tv == null || spans.length != colors.length) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spans.length; i++) {
            sb.append(spans[i]);
        }
        SpannableString spanStr = new SpannableString(sb.toString());

        for (int i = 0; i < spans.length; i++) {
            try {
                // indexOf finds the first occurrence, so a repeated segment styles the earlier
                // copy. For {"Tap ", "here", "here"}, both later entries map to the range 4 to 8.
                int startIndex = sb.toString().indexOf(spans[i]);
                int endIndex = spans[i].length() + startIndex;
                if (listener != null) {
                    // The click span stores the loop index i, and that index is the value the
                    // listener later receives.
                    LinkSpan span = new LinkSpan(listener, i);
                    spanStr.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colors[i]);
                spanStr.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Add line
                if (lines != null && lines.length > i) {
                    if (lines[i]) {
                        TextPaint textpaint = new TextPaint();
                        // The underline color is set through reflection on a private TextPaint
                        // field. If that fails, the catch skips only this segment's underline,
                        // because its color span is already set.
                        Field fCol = TextPaint.class.getDeclaredField("underlineColor");
                        fCol.setAccessible(true);
                        fCol.set(textpaint, Color.BLACK);

                        UnderlineSpan d = new UnderlineSpan();
                        d.updateDrawState(textpaint);
                        spanStr.setSpan(d, startIndex, endIndex, 0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // LinkMovementMethod is needed for a ClickableSpan to receive touches, and the transparent
        // highlight hides the pressed-state background.
        if (listener != null) {
            tv.setHighlightColor(Color.TRANSPARENT);
            tv.setClickable(true);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (listener != null) {
            tv.setLongClickable(false);
        }
        tv.setText(spanStr);
    }

    public static void setClickableSpans(TextView tv, String[] spans, int[] colors, final NoContentClickListener listener) {
        setClickableSpans(tv, spans, colors, null, listener);
    }


    public interface NoContentClickListener {
        public void onClick(int position);
    }

    /**
     * Draws its range opaque white with no underline and forwards clicks to the listener along
     * with its stored index.
     */
    static class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final NoContentClickListener listener;
        private int position;

        public LinkSpan(NoContentClickListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onClick(position);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xffffffff);
            ds.setUnderlineText(false);
        }
    }
}
