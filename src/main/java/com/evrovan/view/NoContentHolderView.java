/*
 * Full-screen placeholder for when there is no content, made of an image and a description with
 * clickable spans. create() wires it up: it builds the view, records the type, sets the image
 * resource and the description, then sizes and positions the image and text for that type. The
 * type constants are string resource ids compared by value. The apply methods read holderImageRes,
 * so it has to be set before they run. They also cast layout params to
 * RelativeLayout.LayoutParams, which requires the image and text to sit in a RelativeLayout.
 */
package com.evrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.R;
import com.evrovan.util.NoContentViews;
import com.lormetec.util.DensityUtils;

public class NoContentHolderView extends FrameLayout {
    //网络错误
    public static final int NO_NETWORK = R.string.tgl_no_network_connected;
    //服务未准备
    public static final int SERVER_NOT_READY = R.string.tgl_server_not_ready;
    private RelativeLayout rootLayout;
    private TextView desView;
    private ImageView holderImage;
    private Context context;
    private long createdTime;
    private int type;
    private int holderImageRes = R.drawable.tgl_no_network_connected_hold_image;

    public NoContentHolderView(Context context) {
        super(context);
        initViews(context);
    }

    public NoContentHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NoContentHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.tgl_view_no_content_layout, null);
        addView(view);
        // The creation time is taken once per view, when the layout is inflated.
        createdTime = System.currentTimeMillis();
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_no_all);
        desView = (TextView) view.findViewById(R.id.tv_des);
        holderImage = (ImageView) view.findViewById(R.id.iv_holder);
    }

    /**
     * Sets the image to 150x140 dp, placed 103 dp from the top. The description's top margin is
     * the image height plus that margin, so the text starts right under the image: dpToPx(140) +
     * dpToPx(103) pixels.
     */
    private void applySmallLayout() {
        holderImage.getLayoutParams().width = DensityUtils.dpToPx(150);
        int height = holderImage.getLayoutParams().height = DensityUtils.dpToPx(140);
        int topMargin = ((RelativeLayout.LayoutParams) holderImage.getLayoutParams()).topMargin = DensityUtils.dpToPx(103);
        ((RelativeLayout.LayoutParams) desView.getLayoutParams()).topMargin = height + topMargin;
        // The image is set after sizing, from holderImageRes, which create() fills in before
        // calling this.
        holderImage.setImageResource(holderImageRes);
    }

    /**
     * Same as the small layout but with a 150 dp tall image, which puts the text dpToPx(150) +
     * dpToPx(103) pixels from the top.
     */
    private void applyMediumLayout() {
        holderImage.getLayoutParams().width = DensityUtils.dpToPx(150);
        int height = holderImage.getLayoutParams().height = DensityUtils.dpToPx(150);
        int topMargin = ((RelativeLayout.LayoutParams) holderImage.getLayoutParams()).topMargin = DensityUtils.dpToPx(103);
        ((RelativeLayout.LayoutParams) desView.getLayoutParams()).topMargin = height + topMargin;
        holderImage.setImageResource(holderImageRes);
    }

    /**
     * Uses the same sizes and margins as applyMediumLayout().
     */
    private void applyLargeLayout() {
        holderImage.getLayoutParams().width = DensityUtils.dpToPx(150);
        int height = holderImage.getLayoutParams().height = DensityUtils.dpToPx(150);
        int topMargin = ((RelativeLayout.LayoutParams) holderImage.getLayoutParams()).topMargin = DensityUtils.dpToPx(103);
        ((RelativeLayout.LayoutParams) desView.getLayoutParams()).topMargin = height + topMargin;
        holderImage.setImageResource(holderImageRes);
    }

    /**
     * The value is only stored. The layout is chosen from create()'s type argument, so calling
     * this later does not change the layout.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Example: NO_NETWORK takes the small layout, SERVER_NOT_READY the large one, and any other
     * value, such as 0, the medium one. str, ids and listener are handed straight to
     * NoContentViews.setClickableSpans for the description.
     */
    public static NoContentHolderView create(Context context, final int type, int holderRes,
                                             String[] str, int[] ids, NoContentViews.NoContentClickListener listener) {
        NoContentHolderView view = new NoContentHolderView(context);
        // The placeholder fills its parent in both directions.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        view.setType(type);
        // This is assigned before any apply method runs, because each of them sets the image from
        // this field. Without it the default no-network image would show.
        view.holderImageRes = holderRes;
        //文字描述
        NoContentViews.setClickableSpans(view.desView, str, ids, listener);
        //配置一些排版设置
        if (type == NO_NETWORK) {
            view.applySmallLayout();
        } else if (type == SERVER_NOT_READY) {
            view.applyLargeLayout();
        } else {
            view.applyMediumLayout();
        }
        return view;
    }
}
