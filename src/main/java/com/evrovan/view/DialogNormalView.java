/*
 * Dialog body view with an optional title, optional content text, and confirm and cancel buttons
 * that report to a DialogUtil.DialogListener. Every constructor inflates the layout once. Title
 * and content start hidden and become visible only when non-empty text is set. After content text
 * is set, its gravity is chosen from the rendered line count. Button clicks are dropped while no
 * listener is set, so setDialogListener() may be called at any point after construction.
 */
package com.evrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.R;
import com.evrovan.util.DialogUtil;
import com.evrovan.util.ViewUtil;
import com.lormetec.util.Logger2;
import com.lormetec.util.StringUtils;

public class DialogNormalView extends FrameLayout {
    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView cancelView;
    private DialogUtil.DialogListener listener;
    private Context context;

    public DialogNormalView(Context context) {
        super(context);
        initView(context);
    }

    public DialogNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialogNormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this, so the child view fields are filled before any setter can use
     * them.
     */
    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without a parent and then added as the only child of this
        // FrameLayout.
        View view = View.inflate(context, R.layout.tgl_view_dialog_normal, null);
        addView(view);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setVisibility(GONE);
        okView = (TextView) view.findViewById(R.id.tv_ok);
        okView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);
    }

    public void setTitle(String titleS) {
        // Empty input returns early, leaving any previous title and its visibility unchanged.
        if (StringUtils.isEmpty(titleS)) {
            return;
        }
        ViewUtil.setVisibility(titleView, View.VISIBLE);
        titleView.setText(titleS);
    }

    public void setContent(String contentS) {
        // As with the title, empty content is ignored and the view stays hidden or keeps its old
        // text.
        if (StringUtils.isEmpty(contentS)) {
            return;
        }
        ViewUtil.setVisibility(contentView, View.VISIBLE);
        contentView.setText(contentS);
        // The line count is only known once the new text has been laid out. The check is therefore
        // posted to run later on the UI thread instead of being read right after setText().
        contentView.post(new Runnable() {

            @Override
            public void run() {
                int lineCount = contentView.getLineCount();
                // The message string is built only when Logger2.DEBUG is set. Otherwise an empty
                // string is passed.
                Logger2.log("DialogNormalView", Logger2.DEBUG ? "lineCount="+lineCount : "");
                // One line is centred. So is zero, which getLineCount() returns before any layout
                // exists. Two or more lines are aligned to the start edge.
                if (lineCount <= 1) {
                    contentView.setGravity(Gravity.CENTER);
                } else {
                    contentView.setGravity(Gravity.START);
                }
            }
        });
    }

    /**
     * Unlike the title and content setters, button labels are applied even when empty.
     */
    public void setOkDes(String okDes) {
        okView.setText(okDes);
    }

    public void setCancelDes(String canceDes) {
        cancelView.setText(canceDes);
    }

    public void setDialogListener(DialogUtil.DialogListener listener) {
        this.listener = listener;
    }

}
