package com.evrovan.valdatra.app.ui.widget.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside a HeadListView: the letters A to Z and "#" from top to bottom, with "电"
 * (the phone yellow-pages section) on top when setShowHead(true). Touching or dragging over a
 * letter tells the listener, once per letter change.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String HEAD = "电";
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private boolean showHead;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.GRAY;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** The letters' colour, as Color.parseColor reads it ("#828282"). */
	public void setColor(String color) {
		this.color = Color.parseColor(color);
		invalidate();
	}

	/** Clears the highlighted letter. */
	public void reset() {
		choose = -1;
		invalidate();
	}

	public void setShowHead(boolean showHead) {
		this.showHead = showHead;
		invalidate();
	}

	String[] getLetters() {
		if (!showHead) {
			return LETTERS;
		}
		String[] letters = new String[LETTERS.length + 1];
		letters[0] = HEAD;
		System.arraycopy(LETTERS, 0, letters, 1, LETTERS.length);
		return letters;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] letters = getLetters();
		float cell = (float) getHeight() / letters.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.BLACK : color);
			paint.setFakeBoldText(i == choose);
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String[] letters = getLetters();
		int height = getHeight();
		int index = height <= 0 ? -1 : (int) (event.getY() / height * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < letters.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
			return true;
		default:
			choose = -1;
			invalidate();
			return true;
		}
	}
}
