/*
 * List fragment with an edit mode in which rows can be selected and deleted. startManger and
 * endManger flip the adapter's edit flag, refresh every row with the REFRESH_TYPE_MANGER payload,
 * tell the registered MangerListener, and show or hide a bottom bar that is added to mFLAll on
 * first use. Selection and deletion live in the presenter, cast to BaseManagerPresenter, which
 * reports back through setChoosePicNum, refreshItem and afterDelete. Subclasses supply
 * dealItemClick for row taps and getDeleteTip, a format string that receives the selected count.
 */
package com.evrovan.fragment;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.R;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.callback.ManagerView;
import com.evrovan.presenter.BaseManagerPresenter;
import com.evrovan.util.DialogUtil;
import com.evrovan.view.MangerBottomView;
import com.lormetec.util.Logger2;
import com.lormetec.util.ToastUtils;

import java.util.List;

/**
 * 可进入编辑状态并删除所选条目的列表Fragment
 */
public abstract class BaseMangerFragment extends NormalRefreshRecyclerFragment implements ManagerView {
	private static final String TAG = "BaseMangerFragment";

	/**
	 * Payloads for the adapter's change notifications: MANGER for an edit-mode switch across all
	 * rows, SELECT for a single row whose selection changed.
	 */
	public static final String REFRESH_TYPE_MANGER = "1";
	public static final String REFRESH_TYPE_SELECT = "2";

	protected MangerListener iManger;
	private MangerBottomView mangerBottomView;
	private Dialog mDialog;

	/**
	 * 注册回调
	 * 
	 * @param mangerCallback
	 */
	public void setMangerCallback(MangerListener mangerCallback) {
		this.iManger = mangerCallback;
	}

	/**
	 * 切换编辑状态
	 */
	public void mangerPic() {
		if (mAdapter.isEdit()) {
			endManger();
		} else {
			startManger();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back while editing only leaves edit mode and reports the press as handled.
		Logger2.d(TAG, Logger2.DEBUG ? "onBackPressed:mAdapter.isEdit()=" + mAdapter.isEdit() : "");
		if (mAdapter.isEdit()) {
			endManger();
			return true;
		} else {
			return super.onBackPressed();
		}

	}

	/**
	 * 查询是否在编辑状态
	 */
	public boolean isEdit() {
		return mAdapter != null ? mAdapter.isEdit() : false;
	}

	/**
	 * 编辑状态下，底部删除按钮点击的时候调用
	 */
	public void deleteChoosePic() {
		if (mPresenter != null) {
			((BaseManagerPresenter) mPresenter).deleteChoose();
		}
	}

	/**
	 * 选择所有的，底部点击的时候调用
	 */
	public void setSelectAllPic(boolean selectAll) {
		if (mPresenter != null) {
			((BaseManagerPresenter) mPresenter).setSelectAll(selectAll, true);
		}

	}

	/**
	 * 进入编辑状态，通知Adapter切换状态
	 */
	public void startManger() {
		if (mangerBottomView == null) {
			addBottomView(mFLAll);
		}
		// The flag is set before the range refresh so the rebound rows see edit mode.
		mAdapter.setEdit(true); // 切换状态

		// call refresh
		mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), REFRESH_TYPE_MANGER);
		if (this.iManger != null) {
			iManger.onMangerModeChanged(true);
		}
		// 显示底部栏
		if (mangerBottomView != null) {
			mangerBottomView.show();
		}

		// 回到顶部按钮
		hideGoTop();

	}

	@Override
	protected void showGoTop() {
		if ((mAdapter != null) && mAdapter.isEdit()) {
			hideGoTop();
		} else {
			super.showGoTop();
		}
	}

	/**
	 * 退出编辑状态
	 */
	public void endManger() {
		mAdapter.setEdit(false);

		// call refresh
		mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), REFRESH_TYPE_MANGER);
		if (this.iManger != null) {
			iManger.onMangerModeChanged(false);
		}
		// 恢复选择项
		if (mPresenter != null) {
			((BaseManagerPresenter) mPresenter).setSelectAll(false, false);
		}
		if (mangerBottomView != null) {
			mangerBottomView.hide();
		}
	}

	/**
	 * 删除完成会回调这里
	 */
	@Override
	public void afterDelete() {
		endManger();
		// A list left empty by the delete triggers a full refresh; otherwise only the no-more
		// footer text is updated.
		if (needRefreshAfterDelete()) {
			beginRefresh();
		} else {
			updateNOMoreText();
		}
	}

	protected boolean needRefreshAfterDelete() {
		return mAdapter.getItemCount() == 0;
	}

	/**
	 * 设置选择的个数，通知回调并更新底部栏
	 * 
	 * @param choosePicNum
	 * @param allNum
	 */
	@Override
	public void setChoosePicNum(int choosePicNum, int allNum) {
		Logger2.d(TAG, Logger2.DEBUG ? "this=" + this + "setChoosePicNum:choosePicNum=" + choosePicNum + ",allNum=" + allNum : "");
		if (this.iManger != null) {
			iManger.onChoosePicNumChanged(this, choosePicNum, allNum);
		}
		if (mangerBottomView != null) {
			// Example: 3 of 3 selected marks all-chosen and enables delete; 0 of 5 does neither; 0
			// of 0 marks all-chosen but leaves delete disabled.
			mangerBottomView.setChooseAll(choosePicNum >= allNum);
			mangerBottomView.setDeleteEnable(choosePicNum > 0);
		}
	}

	public void setChoosePicNum(int choosePicNum) {
		if (mAdapter != null) {
			setChoosePicNum(choosePicNum, getAllCanSelectNum());
		}
	}

	// --------------------点击、删除处理--------------------//

	/**
	 * 编辑状态下，点击事件传递
	 * 
	 */
	@Override
	protected final ItemClickListener createComplexItemClickListener() {
		// Final, so every row tap in a subclass goes through dealItemClick with the position,
		// complex position and view type.
		return new ItemClickListener() {

			@Override
			public void onItemClick(int pos, int complexPos, int viewType) {
				Logger2.d(TAG, Logger2.DEBUG ? "OnComplexItemClickListener:type=" + complexPos : "");
				dealItemClick(pos, complexPos, viewType);
			}
		};
	}

	@Override
	public void onPulldownDataReceived(boolean needSet) {
		super.onPulldownDataReceived(needSet);
		Logger2.d(TAG, Logger2.DEBUG ? "this=" + this + "onPulldownDataReceived" : "");
		// New data invalidates the old selection, so the count is reset to 0 and reported to the
		// listener and bar.
		setChoosePicNum(0);
	}

	@Override
	public void setIsSelected(boolean isSelected) {
		Logger2.d(TAG, Logger2.DEBUG ? "this=" + this + "setIsSelected:" + isSelected : "");
		super.setIsSelected(isSelected);
		// Losing selection ends edit mode; gaining it outside edit mode republishes a zero count.
		if (!isSelected) {
			if ((mAdapter != null) && mAdapter.isEdit()) {
				endManger();
			}
		} else {
			if ((mAdapter != null) && !mAdapter.isEdit()) {
				setChoosePicNum(0);
			}
		}

	}

	/**
	 * 处理条目点击
	 * 
	 * @param pos
	 * @param complexPosition
	 * @param viewType
	 */
	protected abstract void dealItemClick(int pos, int complexPosition, int viewType);

	protected abstract String getDeleteTip();

	@Override
	public int getAllCanSelectNum() {
		if (mPresenter instanceof BaseManagerPresenter) {
			List<Object> data = ((BaseManagerPresenter) mPresenter).getAllCanSelectedObject(mAdapter);
			// Zero when the presenter is not a BaseManagerPresenter or returns a null list.
			return data == null ? 0 : data.size();
		}
		return 0;
	}

	@Override
	public void refreshItem(int position) {
		if (mAdapter != null) {
			mAdapter.notifyItemChanged(position, REFRESH_TYPE_SELECT);
		}
	}

	/**
	 * 子类可以显示更多按钮，默认只显示【全选】
	 */
	private void addBottomView(FrameLayout flAll) {
		mangerBottomView = new MangerBottomView(getContext());
		mangerBottomView.setNewCreateVisible(showNewCreate() ? View.VISIBLE : View.GONE);
		// Stays hidden until startManger calls show().
		mangerBottomView.setVisibility(View.GONE);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tgl_manger_bottom_height));
		params.gravity = Gravity.BOTTOM;

		flAll.addView(mangerBottomView, params);
		mangerBottomView.setMmangerClick(new MangerBottomView.ActionListener() {

			@Override
			public void onChooseAllClick() {
				// Reads the bar's all-chosen state after the tap and applies it as select-all or
				// deselect-all.
				setSelectAllPic(mangerBottomView.isChooseAll());
			}

			@Override
			public void onNewCompilationClick() {
				newCreate();
			}

			@Override
			public void onDeleteClick() {
				int count = ((BaseManagerPresenter) mPresenter).getChoosePicNum();
				// With nothing selected a toast is shown instead of the confirm dialog.
				if (count == 0) {
					ToastUtils.showToast(getContext(), getString(R.string.empty_choose_items));
				} else {
					// 修改显示
					showTipDialog(count);
				}
			}
		});
	}

	protected boolean showNewCreate() {
		return false;
	}

	protected void newCreate() {
	}

	private void showTipDialog(int tipnum) {
		if (mDialog == null) {
			// The delete tip is formatted with the count once, when the dialog is built; a shown
			// dialog is reused until onCancel clears it.
			mDialog = DialogUtil.createTipDialog(getActivity(), String.format(getDeleteTip(), tipnum), new DialogUtil.DialogListener() {

				@Override
				public void onConfirm() {
					deleteChoosePic();
					onCancel();
				}

				@Override
				public void onCancel() {
					// The reference is cleared only while the fragment is added, so the next
					// delete rebuilds the dialog with the current count.
					if (mDialog != null && isAdded()) {
						mDialog.dismiss();
						mDialog.cancel();
						mDialog = null;
					}
				}
			});
		}
		mDialog.show();
	}

	/**
	 * Callbacks for the host about selection-count and edit-mode changes.
	 */
	public interface MangerListener {

		/**
		 * 选择项的个数发生改变
		 * 
		 * @param currentFragment
		 * @param choosePicNum
		 *            选择的个数
		 * @param allSelected
		 */
		void onChoosePicNumChanged(BaseMangerFragment currentFragment, int choosePicNum, int allSelected);

		/**
		 * 切换状态
		 */
		void onMangerModeChanged(boolean isMangerMode);
	}
}
