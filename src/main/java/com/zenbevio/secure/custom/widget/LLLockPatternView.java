package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gesture password pad: nine points in a three by three grid. A finger drawn over the points
 * picks them in order; lifting it hands the gesture to the listener. The points show the mode:
 * grey untouched; picked ones blue while drawing, then green, or red when refused.
 */
public class LLLockPatternView extends ViewGroup {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int IDLE = Color.parseColor("#C5C4C4");
    private static final int PICKED = Color.parseColor("#0086D0");
    private static final int ACCEPTED = Color.parseColor("#2DBE00");
    private static final int REFUSED = Color.parseColor("#F03535");

    public View cell_1, cell_2, cell_3, cell_4, cell_5, cell_6, cell_7, cell_8, cell_9;
    private final View[] cells;
    private final List<Cell> pattern = new ArrayList<Cell>();
    private List<Cell> saved = Collections.emptyList();
    private OnPatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;

    public LLLockPatternView(Context context) {
        this(context, null);
    }

    public LLLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new View[9];
        for (int i = 0; i < 9; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            cells[i] = new View(context);
            cells[i].setBackgroundDrawable(dot);
            addView(cells[i]);
        }
        cell_1 = cells[0];
        cell_2 = cells[1];
        cell_3 = cells[2];
        cell_4 = cells[3];
        cell_5 = cells[4];
        cell_6 = cells[5];
        cell_7 = cells[6];
        cell_8 = cells[7];
        cell_9 = cells[8];
        paint();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        paint();
    }

    public void clearPattern() {
        pattern.clear();
        mode = DisplayMode.Correct;
        paint();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /** Shows the whole pad as accepted. */
    public void successPattern() {
        setDisplayMode(DisplayMode.Correct);
    }

    /** Keeps the first drawing of a new gesture, which the second must repeat. */
    public void savePattern(List<Cell> drawn) {
        saved = new ArrayList<Cell>(drawn);
    }

    private void paint() {
        for (int i = 0; i < 9; i++) {
            boolean picked = false;
            for (Cell cell : pattern) {
                picked |= cell.number() == i + 1;
            }
            int color = !picked ? IDLE : mode == DisplayMode.Wrong ? REFUSED
                    : mode == DisplayMode.Animate ? PICKED : ACCEPTED;
            ((GradientDrawable) cells[i].getBackground()).setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        int dot = MeasureSpec.makeMeasureSpec(size / 6, MeasureSpec.EXACTLY);
        for (View cell : cells) {
            cell.measure(dot, dot);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int third = (r - l) / 3;
        int dot = third / 2;
        for (int i = 0; i < 9; i++) {
            int left = (i % 3) * third + (third - dot) / 2;
            int top = (i / 3) * third + (third - dot) / 2;
            cells[i].layout(left, top, left + dot, top + dot);
        }
    }

    private Cell cellAt(float x, float y) {
        int third = getWidth() / 3;
        if (third == 0 || x < 0 || y < 0 || x >= third * 3 || y >= third * 3) {
            return null;
        }
        return new Cell((int) y / third, (int) x / third);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Cell cell = cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                mode = DisplayMode.Animate;
                if (listener != null) {
                    listener.onPatternStart();
                }
                add(cell);
                return true;
            case MotionEvent.ACTION_MOVE:
                add(cell);
                return true;
            case MotionEvent.ACTION_UP:
                add(cell);
                if (listener != null && !pattern.isEmpty()) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void add(Cell cell) {
        if (cell == null) {
            return;
        }
        for (Cell picked : pattern) {
            if (picked.number() == cell.number()) {
                return;
            }
        }
        pattern.add(cell);
        paint();
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }
}
