/*
 * Fades out the end of text that is wider than a set maximum width. On each draw, if maxWidth is
 * positive and the text measures wider, the text is cut to the longest prefix that fits. The last
 * one or two characters of that prefix get the current text color with rising alpha. maxWidth
 * stays 0, and nothing is applied, until setMaxWidth is called.
 */
package com.dramelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView{
	private int maxWidth = 0;

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setMaxWidth(int maxpixels){
		maxWidth = maxpixels;
		super.setMaxWidth(maxpixels);
	}

    @Override 
    protected void onDraw(Canvas canvas) {
    	applyGradientSpans(maxWidth, 2);
    	super.onDraw(canvas);
    }
    
    private void applyGradientSpans(int widthPixels, int gradientCharNum){
    	if(gradientCharNum > 0){
    		String text = getText().toString();
    		TextPaint textPaint = getPaint();
    		int textWidth = (int)textPaint.measureText(text);
    		int textLength = text.length();
    		
    		if( gradientCharNum > textLength){
    			gradientCharNum = textLength;
    		}
    		
    		if (textWidth > widthPixels && widthPixels > 0 && textLength > 0){
    			// The loop starts from a proportional guess: 20 characters measuring 200 px
    			// against a 100 px limit give index 10. It moves up while the prefixes ending at
    			// this index and the next both fit, stops when the limit falls between them, and
    			// otherwise moves down.
    			int textCharNum = (int)((float)(textLength * widthPixels) /  textWidth);

    			while ( textCharNum >= 0 && textCharNum <= textLength - 2) {
    				int widthNow = (int)textPaint.measureText(text.substring(0, textCharNum + 1));
    				int widthNext = (int)textPaint.measureText(text.substring(0, textCharNum + 2));
    				 if( widthNow <= widthPixels && widthNext <= widthPixels)
    					textCharNum++;
    				 else if( (widthNow <= widthPixels && widthNext >= widthPixels)
    						 || (widthNow >= widthPixels && widthNext <= widthPixels) )
    					 break;
    				 else 
    					 textCharNum--;
    			}
    			if (textCharNum < 0)
    				textCharNum = 0;
    				// The gradient never covers more characters than are kept, so no span starts
    				// before index 0.
    				if( textCharNum + 1 < gradientCharNum )
    					gradientCharNum = textCharNum + 1;
    				
    					SpannableStringBuilder ssb = new SpannableStringBuilder(text.substring(0, textCharNum + 1));

    				String gradientColorCode[] = buildColorSteps(gradientCharNum);
    				// Adding 0x1000000 to an opaque ARGB int drops its alpha byte: 0xFF336699
    				// becomes 0x336699, which formats as "336699".
    				String textColor = String.format("%06x", getCurrentTextColor() + Integer.valueOf("ffffff", 16) + 1);
    				for(int x = 0; x < gradientColorCode.length; ++x){
    					// Alpha x goes on character textCharNum - x, so the last kept character
    					// gets the lowest alpha and the text fades toward its end.
    					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#" + gradientColorCode[x] + textColor)), textCharNum - x, textCharNum - x +  1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   					}
    				setText(ssb);
    		}
    	}
    }

    //get hex alpha values rising in equal steps of 256 / (numSteps + 1)
    private static String[] buildColorSteps(int numSteps) {
    	float[] colorSteps = new float[numSteps];
    	String[] stepColorCode = new String[numSteps];
    	// For two steps the unit is 256/3, about 85.3, giving the alphas "55" and "aa".
    	colorSteps[0] = 256f / (numSteps + 1);
    	stepColorCode[0] = Integer.toHexString((int)colorSteps[0]);
        for (int i = 1; i < colorSteps.length; ++i) {
        	colorSteps[i] = colorSteps[i-1] + colorSteps[0];
        	stepColorCode[i] = Integer.toHexString((int)colorSteps[i]);
        }
        return stepColorCode;
     }
}
