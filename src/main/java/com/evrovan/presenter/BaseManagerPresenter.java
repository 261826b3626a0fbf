/*
 * Adds multi-select and delete behaviour to the paging presenter for a list whose items implement
 * Selectable. A selection count, choosePicNum, changes on pool threads. Each change is then posted
 * to the activity handler, which pushes the count and item refreshes to the view. Deletion removes
 * the selected items from the adapter at once, then hands them to the subclass's realDelete on a
 * pool thread, then calls afterDelete on the UI thread.
 */
package com.evrovan.presenter;

import android.os.Handler;

import com.evrovan.callback.ManagerView;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.selectable.Selectable;
import com.lormetec.util.Logger2;
import com.lormetec.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseManagerPresenter extends BaseRefreshPresenter {

	private static final String TAG = "BaseMangerPresenter";
	
	public BaseManagerPresenter(ManagerView baseView) {
		super(baseView);
		
	}

	/**
	 * 选中多少数量图片
	 */
	protected int choosePicNum;
	
	/**
	 * The constructor only accepts a ManagerView, so the weakly held listener can be cast back.
	 * Returns null once the view has been collected.
	 */
	protected ManagerView getView() {

		ManagerView baseView = null;
		if (mIViewRef != null) {
			baseView = (ManagerView) mIViewRef.get();
		}
		return baseView;
	}
	
	/**
	 * Null when the view is gone or has no activity. Callers must allow for that.
	 */
	protected Handler getHandler() {
		
		ManagerView baseView = getView();
		if (baseView != null && baseView.getBaseActivity() != null) {
			return baseView.getBaseActivity().getHandler();
		}
		return null;
	}
	
	/**
	 * Drops the runnable without running it when there is no handler, so UI updates after the view
	 * is gone are simply lost.
	 */
	protected void runOnUi(Runnable run) {
		Handler handler = getHandler();
		if (handler != null) {
			handler.post(run);
		}
	}
	
	/**
	 * Edit mode is read from the adapter. It is false whenever the view or adapter is missing.
	 */
	public boolean isEdit() {
		
		boolean isEdit = false;
		ManagerView view = getView();
		if (view != null) {

			ListAdapter adapter = view.getAdapter();
			if (adapter != null) {
				isEdit = adapter.isEdit();
			}
		}

		return isEdit;
	}
	
	public int getChoosePicNum() {
		return choosePicNum;
	}
	
	public void addChoosePicNum(int addNum) {
		choosePicNum += addNum;
	}
	
	/**
	 * 全选
	 * 
	 * @param select
	 */
	public void setSelectAll(final boolean select, final boolean isRefreshUI) {

		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {

				final ManagerView view = getView();
				if (view != null) {
					final ListAdapter adapter = view.getAdapter();
					if (adapter != null) {
						List<Object> listObjs = getAllCanSelectedObject(adapter);
						if (listObjs != null) {

							// IO时重新计算选择的数量
							for (Object obj : listObjs) {
								setMangerObjSelect(select, obj);
							}
							// The count comes from the view's total of selectable items, not from
							// counting the loop. For example, selecting all with 12 selectable
							// items sets 12, and clearing sets 0.
							choosePicNum = select ? view
									.getAllCanSelectNum() : 0;

							runOnUi(new Runnable() {

								@Override
								public void run() {

									if (isRefreshUI) {
										// Rebinds every row with payload "2" only when the caller
										// asks for it. The count is pushed either way.
										adapter.notifyItemRangeChanged(0,
												adapter.getItemCount(), "2");
									}
									view.setChoosePicNum(choosePicNum,
											view.getAllCanSelectNum());
								}
							});
							
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * 删除所有选择项
	 */
	public void deleteChoose() {

		final ManagerView view = getView();
		if (view != null) {
			ListAdapter adapter = view.getAdapter();
			if (adapter != null) {

				// By default this is the adapter's own data list, so iter.remove below removes the
				// item from the adapter directly.
				List<Object> objs = getAllCanSelectedObject(adapter);
				if (objs != null) {
					Iterator<Object> iter = objs.iterator();
					final ArrayList<Object> deleteList = new ArrayList<Object>();
					while (iter.hasNext()) {
						Object obj = iter.next();
						if (isSeleted(obj)) {
							// 记下索引，以方便移除集合中指定索引的元素
							deleteList.add(obj);
							// The index must be looked up before the removal, while the item is
							// still in the list. Afterwards indexOf would return -1 and the wrong
							// row would animate.
							int index = adapter.getDataList().indexOf(obj);
							iter.remove();
							updateRemoveUI(adapter, index);
						}
					}
					choosePicNum = 0;

					// Removal from the list and its animation happen on the calling thread. Only
					// realDelete, with the collected items, runs on the pool, followed by
					// afterDelete on the UI thread.
					ThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {

							realDelete(deleteList);
							runOnUi(new Runnable() {
								@Override
								public void run() {

									if (view != null) {
										view.afterDelete();
									}
								}
							});

						}
					});
				}
			}
		}
	}
	
	/**
	 * 删除动效
	 * @param adapter
	 * @param pos
	 */
	protected void updateRemoveUI(ListAdapter adapter, int pos) {
		
		adapter.notifyItemRemoved(pos);
	}

	/**
	 * 删除完选中的项
	 * 
	 * @param deleteList
	 */
	protected abstract void realDelete(List<Object> deleteList);

	/**
	 * 点击选择事件处理
	 * 
	 * @param position
	 * @param subIndex
	 */
	public void clickChooseIcon(final int position, final int subIndex) {
		// Toggles the item, then moves the count by one in the direction of its new state. For
		// example, a count of 3 with a newly selected item becomes 4.
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {

				final ManagerView view = getView();
				if (view != null) {

					final ListAdapter adapter = view.getAdapter();
					if (adapter != null) {
						Object obj = getChooseObject(position, subIndex,
								adapter);
						setMangerObjSelect(!isSeleted(obj), obj);
						Logger2.info(
								TAG,
								Logger2.DEBUG ? "clickChooseIcon:pos=" + position + ",select="
										+ isSeleted(obj) : "");
						// IO内保证计算正确
						if (isSeleted(obj)) {
							choosePicNum++;
						} else {
							choosePicNum--;
						}
						Logger2.info(TAG, Logger2.DEBUG ? "clickChooseIcon:choosePicNum="
								+ choosePicNum : "");

						runOnUi(new Runnable() {

							@Override
							public void run() {

								view.refreshItem(position);
								view.setChoosePicNum(choosePicNum,
										view.getAllCanSelectNum());
							}
						});

					}
				}
			}
		});
	}

	/**
	 * 获取当前需要操作的对象
	 * @param position
	 * @param subIndex
	 * @param adapter
	 * @return
	 */
	protected Object getChooseObject(int position, int subIndex,
			ListAdapter adapter) {
		// Resolves the row position only. subIndex is passed along for overrides.
		return adapter.getItemPosition(position);
	}

	
	/**
	 * 获取所有可以被选择的选项
	 * @param adapter
	 * @return
	 */
	public List<Object> getAllCanSelectedObject(ListAdapter adapter) {
		return adapter.getDataList();
	}
	
	/**
	 * 设置选项的选中状态
	 * @param select
	 * @param obj
	 */
	protected void setMangerObjSelect(boolean select, Object obj) {
		// Objects that are not Selectable are left unchanged. isSeleted reports them as not
		// selected.
		if (obj instanceof Selectable) {
			((Selectable) obj).setSelected(select);
		}
	}

	protected boolean isSeleted(Object obj) {
		if (obj instanceof Selectable) {
			return ((Selectable) obj).isSelected();
		}
		return false;
	}
}
