/*
 * Bottom action bar with a choose-all toggle, a new-compilation button and a delete button, which
 * slides in and out through cached translate animations. Clicks are debounced and passed to an
 * ActionListener. The choose-all state lives in the selected flag of its icon, which this view
 * flips itself before notifying the listener. Callers drive the rest: they enable delete with
 * setDeleteEnable(), sync the toggle with setChooseAll(), and show or hide the new-compilation
 * button.
 */
package com.evrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.R;
import com.evrovan.util.ViewUtil;
import com.lormetec.util.Logger2;

public class MangerBottomView extends FrameLayout {
    private ImageView chooseAllIcon;
    private TextView chooseAllText;
    private TextView newCompilationText;
    private ImageView deleteIcon;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hiddenAnimation;

    private ActionListener listener;

    public MangerBottomView(Context context) {
        super(context);
        initView(context);
    }

    public MangerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MangerBottomView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setMmangerClick(ActionListener listener) {
        // Until a listener is set, every button click is ignored. This includes the choose-all
        // toggle, which then keeps its state.
        this.listener = listener;
    }

    //是否可以删除
    public void setDeleteEnable(boolean in) {
        deleteIcon.setEnabled(in);
    }

    //是否全选
    public void setChooseAll(boolean in) {
        // Only the icon's selected state changes here, and the listener is not notified. Callers
        // can therefore sync the toggle without triggering onChooseAllClick().
        Logger2.log("MangerBottomView", Logger2.DEBUG ? "setChooseAll:" + in : "");
        chooseAllIcon.setSelected(in);
    }

    //获取是否全选
    public boolean isChooseAll() {
        Logger2.log("MangerBottomView", Logger2.DEBUG ? "isChooseAll:" + chooseAllIcon.isSelected() : "");
        return chooseAllIcon.isSelected();
    }

    //设置新建合辑按钮是否可见
    public void setNewCreateVisible(int visiable) {
        // visiable takes a View visibility constant such as VISIBLE or GONE and is passed on
        // unchanged.
        ViewUtil.setVisibility(newCompilationText, visiable);
    }

    public void show() {
        // The guard skips the animation when the bar is already visible, so repeated show() calls
        // do not restart the slide. From INVISIBLE it still animates.
        if (getVisibility() != View.VISIBLE) {
            startAnimation(getShowAction());
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Only GONE counts as hidden here. hide() from INVISIBLE still plays the slide and then
        // switches to GONE.
        if (getVisibility() != View.GONE) {
            startAnimation(getHiddenAction());
            setVisibility(View.GONE);
        }
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true puts the layout's views directly under this view, which
        // is why the lookups below call findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.tgl_view_manger_bottom, this, true);
        //全选
        chooseAllIcon = (ImageView) findViewById(R.id.iv_choose_all);
        chooseAllText = (TextView) findViewById(R.id.tv_choose_all);
        //新建合辑
        newCompilationText = (TextView) findViewById(R.id.tv_new_compilation);
        //删除当前选中
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);


        //删除按钮一开始不可点击
        deleteIcon.setEnabled(false);
        // The toggle starts unselected, so isChooseAll() is false until it is clicked or set.
        chooseAllIcon.setSelected(false);
        bindClicks();
    }

    private void bindClicks() {
        //防抖动
        DebouncedClickListener onClickListener = new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    // The toggle is flipped before the callback, so onChooseAllClick() can read
                    // the new state through isChooseAll().
                    setChooseAll(!isChooseAll());
                    listener.onChooseAllClick();
                }
            }
        };
        // The icon and the label share one debouncer instance, so a tap on either blocks the other
        // for 500 ms.
        chooseAllIcon.setOnClickListener(onClickListener);
        chooseAllText.setOnClickListener(onClickListener);

        newCompilationText.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onNewCompilationClick();
                }
            }
        });

        deleteIcon.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });

    }

    private TranslateAnimation getShowAction() {
        // Each animation is created on first use and reused by later show() or hide() calls.
        if (showAnimation == null) {
            showAnimation = ViewUtil.createSlideAnimation(0, 0, 1, 0);
        }
        return showAnimation;
    }

    private TranslateAnimation getHiddenAction() {
        if (hiddenAnimation == null) {
            hiddenAnimation = ViewUtil.createSlideAnimation(0, 0, 0, 1);
        }
        return hiddenAnimation;
    }

    /**
     * Callbacks for the three buttons. Each fires at most once per 500 ms per debouncer, with the
     * choose-all icon and label sharing one.
     */
    public interface ActionListener {
        void onChooseAllClick();

        void onNewCompilationClick();

        void onDeleteClick();
    }
}
