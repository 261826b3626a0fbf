/*
 * Lifts a snapshot of a row into a floating popup that follows the finger, with a thin second
 * popup marking where it would land. The constructor captures the source view as a bitmap and
 * sizes it. startDrag must run next, because it creates and shows both popups, and moveTo,
 * showIndicator and dismiss use them. Positions are screen coordinates held in dragPos and moved
 * by the finger's delta since the last call. dismiss closes both popups, frees the bitmap and
 * reports the position last found by getDropPosition.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;
import com.dramelix.util.ViewUtils;

/**
 * 拖拽实现类
 */
class DragHelper {
	public final String className = getClass().getSimpleName();

	private PopupWindow mergePopup;
	private PopupWindow dragPopup;

	private View anchor;
	private View mergeIndicator;
	private ImageView dragImage;
	private int[] indicatorPos = new int[2];
	private int[] dragPos = new int[2];
	private int indicatorHeight;  //指示器高度
	private int dragWidth;
	private int dragHeight;
	private int scaledWidth;
	private Bitmap snapshot;
	private boolean hasSnapshot = true;
	public final int marginPx;
	private int downX;
	private int downY;
	private float scale = 1.0f;
	private DropPosition dropPosition = DropPosition.None;
	private DropListener listener = null;
	private final View source;
	
	public DragHelper(View anchor, View source, int downX, int downY, DropListener listener) {
		this.anchor = anchor;
		final int maxHeight = this.anchor.getHeight() / 2;
		marginPx = ViewUtils.dpToPx(anchor.getContext(), 16f);
		indicatorHeight = marginPx;
		this.source = source;
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		source.draw(new Canvas(bitmap));
		if (bitmap != null) {
			this.snapshot = bitmap;
			this.hasSnapshot = true;
		} else {
			// Without a snapshot, a default drawable is shown and hasSnapshot becomes false, which
			// makes startDrag centre the image on the touch point.
			this.snapshot = BitmapFactory.decodeResource(this.anchor.getResources(),
					R.drawable.bg_contact_default);
			this.hasSnapshot = false;
		}
		final int width = this.snapshot.getWidth();
		final int height = this.snapshot.getHeight();
		// Snapshots taller than half the anchor are scaled down in proportion: an anchor 1000 px
		// high with a 600x800 snapshot gives scale 500/800 = 0.625, so the popup is 375x500.
		if (height > maxHeight) {
			this.scale = (float) maxHeight * 1.0f / (float) height;
			this.dragWidth = this.scaledWidth = (int) (width * this.scale);
			this.dragHeight = (int) (height * this.scale);
		} else {
			this.dragWidth = this.scaledWidth = width;
			this.dragHeight = height;
		}
		this.downX = downX;
		this.downY = downY;
		this.listener = listener;
	}

	/**
	 * Clamps the popup to the display: first to no less than zero, then pulled back so its right
	 * and bottom edges end at the screen edges; e.g. a 375 px wide popup at x 900 on a 1080 px
	 * screen moves to 705.
	 */
	private void keepOnScreen() {
		if (dragPos[0] < 0) {
			dragPos[0] = 0;
		}

		if (dragPos[1] < 0) {
			dragPos[1] = 0;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int maxX = dragPos[0] + dragWidth;
		if (maxX > metrics.widthPixels) {
			dragPos[0] -= maxX - metrics.widthPixels;
		}

		int maxY = dragPos[1] + dragHeight;
		if (maxY > metrics.heightPixels) {
			dragPos[1] -= maxY - metrics.heightPixels;
		}
	}

	@SuppressLint("NewApi")
	public void startDrag(int x, int y) {
		int minOffsetX = downX;
		int minOffsetY = downY;
		int[] listXY = new int[2];
		anchor.getLocationOnScreen(listXY);
		int[] xy = new int[2];
		source.getLocationOnScreen(xy);
		int transX = xy[0];
		if (!this.hasSnapshot) {
			transX = x - dragWidth / 2;
		} else {
			// Below 80% scale, the image follows the touch point, with the row's offset from the
			// first touch scaled so the finger keeps its relative spot: x 300, row left 100, downX
			// 300 and scale 0.5 give 300 + (-200 × 0.5) = 200.
			if (this.scale < 0.8f) {
				transX = x + (int) ((xy[0] - minOffsetX) * this.scale);
			}
		}
		// The start position stays inside the anchor: not left of or above it, and moved up so its
		// bottom does not pass the anchor's bottom.
		if (transX < listXY[0]) {
			transX = listXY[0];
		}

		int transY = xy[1];
		if (!this.hasSnapshot) {
			transY = y - dragHeight / 2;
		} else {
			if (this.scale < 0.8f) {
				transY = y + (int) ((xy[1] - minOffsetY) * this.scale);
			}
		}
		if (transY < listXY[1]) {
			transY = listXY[1];
		}
		int bottom = listXY[1] + anchor.getHeight();
		int maxY = transY + dragHeight;
		if (maxY > bottom) {
			transY -= maxY - bottom;
		}
		this.dragPos[0] = transX;
		this.dragPos[1] = transY;

		final Context context = anchor.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.sms_drag,
				null);
		dragImage = (ImageView) layout.findViewById(R.id.dragimage);
		this.dragImage.setBackgroundColor(Color.TRANSPARENT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			this.dragImage.setImageAlpha(200);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.dragImage.setAlpha(0.8f);
		}
		this.dragImage.setImageBitmap(snapshot);
		this.dragImage.getLayoutParams().width = dragWidth;
		this.dragImage.getLayoutParams().height = dragHeight;

		dragPopup = new PopupWindow(context);
		dragPopup.setContentView(layout);
		dragPopup.setWidth(dragWidth);
		dragPopup.setHeight(dragHeight);
		dragPopup.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		dragPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
				transX, transY);

		// popup for merge indicator
		mergeIndicator = inflater.inflate(R.layout.sms_merge_indicator, null);
		mergeIndicator.setVisibility(View.GONE);
		mergePopup = new PopupWindow(context);
		mergePopup.setContentView(mergeIndicator);
		mergePopup.setWidth(scaledWidth);
		mergePopup.setHeight(indicatorHeight);
		mergePopup.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		mergePopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
				transX, transY - indicatorHeight);

		this.downX = x;
		this.downY = y;
	}

	/**
	 * Works on deltas from the last finger position, which startDrag set; unlike startDrag, this
	 * clamps to the screen rather than the anchor.
	 */
	public void moveTo(int x, int y) {
		dragPos[0] += x - downX;
		dragPos[1] += y - downY;
		keepOnScreen();
		dragPopup.update(dragPos[0], dragPos[1], dragWidth, dragHeight);
		downX = x;
		downY = y;
	}

	public DropPosition getDropPosition(View targetView) {

		DropPosition dropPosition = DropPosition.None;
		if (targetView != null) {
			int[] pos = new int[2];
			targetView.getLocationOnScreen(pos);
			int height = targetView.getHeight();
			// Only None or After results: After when the image's top edge lies strictly within the
			// target's vertical span, so a top exactly on the target's top gives None. The result
			// is kept for dismiss.
			if (dragPos[1] > pos[1] && dragPos[1] < pos[1] + height) {
				dropPosition = DropPosition.After;
			}
		}
		this.dropPosition = dropPosition;
		return dropPosition;
	}

	public void showIndicator(DropPosition dropPosition, int left, int top,
			int width, int height) {
		if (dropPosition == DropPosition.None) {
			mergeIndicator.setVisibility(View.GONE);
			mergePopup.update();
		} else {
			mergeIndicator.setVisibility(View.VISIBLE);
			indicatorPos[0] = left;
			if(dropPosition == DropPosition.Before) {
				indicatorPos[1] = top - indicatorHeight;
			}else {
				indicatorPos[1] = top + height;
			}
			scaledWidth = width;
			mergePopup.update(indicatorPos[0], indicatorPos[1], scaledWidth, indicatorHeight);
		}
	}

	/**
	 * The popups exist only after startDrag; the snapshot is recycled and the listener still
	 * receives the stored position.
	 */
	void dismiss() {
		mergePopup.dismiss();
		dragPopup.dismiss();
		if(snapshot != null) {
			snapshot.recycle();
			snapshot = null;
		}
		if(listener != null) {
			listener.onDrop(dropPosition);
		}
	}

	// 拖动区域上边缘到锚点区域上边缘的偏移座标值
	public int getTopOffset() {
		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		return pos[1] - dragPos[1];
	}

	/**
	 * Positive once the image's bottom comes within 30 dp of the anchor's bottom or passes it;
	 * e.g. anchor bottom 1200 and image bottom 1180 give 30 dp minus 20.
	 */
	public int getBottomOffset() {
		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		return ViewUtils.dpToPx(anchor.getContext(), 30f) + (dragPos[1] + dragHeight) - (pos[1] + anchor.getHeight());
	}

	interface DropListener {
		void onDrop(DropPosition dropPosition);
	}

	enum DropPosition {
		None, Before, After
	}
}
