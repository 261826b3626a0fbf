/*
 * Edits one phone-assistant delivery address as a list: row 0 is the header form (contact, city,
 * address, room, address type) and later rows are delivery places. The
 * PhoneAddressPositionPresenter built from the PhoneAddressInfo in the arguments loads the rows.
 * EventBus events from the presenter and the city dialog add places, fill in city, address and
 * location, and update the header's tip text. A save bar at the bottom of mFLAll is hidden while
 * the keyboard is open. Pressing it reads the attached row views on a pool thread, checks them,
 * and asks the presenter to add or update the address. Toasts and loading-dialog changes from that
 * worker are posted back through runOnUi.
 */
package com.sg.quaririo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.data.AddressDataManager;
import com.sg.quaririo.model.CityItem;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.model.AddressCityInfo;
import com.sg.quaririo.util.KeyboardVisibilityHelper;
import com.sg.quaririo.util.AddressRefreshHelper;
import com.sg.quaririo.ui.adapter.factory.QuariRioAddressAdapterTypeFactory;
import com.sg.quaririo.ui.presenter.PhoneAddressPositionPresenter;
import com.sg.quaririo.ui.presenter.QuariRioListPresenter;
import com.evrovan.R;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.presenter.BaseManagerPresenter;
import com.evrovan.fragment.BaseMangerFragment;
import com.evrovan.util.NoContentViews;
import com.lormetec.util.ThreadPoolUtils;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.ToastUtils;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneAddressEditFragment extends BaseMangerFragment {
    private static final String TAG = "PhoneAddressEditFragment";


    /**
     * Save bar, inflated once by initSaveView and then attached to or detached from mFLAll by
     * showSaveView. Whether its parent is mFLAll is how the code tells that it is showing.
     */
    private View mSaveView;

    /**
     * Dialog added by showCityDialogFragment; closeCityDialogFragment removes it and sets this
     * back to null, so a second close does nothing.
     */
    private CityDialogFragment mCityDialogFragment;
    /**
     * Address being edited. City dialog results write city, address and location into it, and its
     * id and user name decide between add and update when saving.
     */
    private PhoneAddressInfo mPhoneAddressInfo;

    /**
     * 工厂方法获取实例
     */
    public static PhoneAddressEditFragment getInstance(PhoneAddressInfo addressInfo) {

        Bundle args = new Bundle();
        args.putBoolean("support_delete", true);
        // The info is passed through arguments, so a recreated fragment keeps it. Null becomes an
        // empty PhoneAddressInfo, which the save step later treats as a new address because its
        // id is 0.
        args.putSerializable("address_info", addressInfo != null ? addressInfo : new PhoneAddressInfo());
        PhoneAddressEditFragment instance = new PhoneAddressEditFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhoneAddressInfo = (PhoneAddressInfo) getArguments().getSerializable("address_info");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Rebinds every row on return to the screen, so the rows reflect what was changed in
            // mPhoneAddressInfo in the meantime.
            mAdapter.notifyDataSetChanged();
        }
        KeyboardVisibilityHelper.register(getActivity(), new KeyboardListener());
    }

    /**
     * Shows the save bar only while the keyboard is hidden: an open keyboard removes the bar and a
     * closed one adds it back. The height argument is ignored.
     */
    private class KeyboardListener implements KeyboardVisibilityHelper.KeyboardVisibilityListener {

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            showSaveView(false);
        }

        @Override
        public void onKeyboardHidden(int keyboardHeight) {
            showSaveView(true);

        }
    }


    @Override
    public void onPulldownDataReceived(boolean hasData) {
        super.onPulldownDataReceived(hasData);
        // After the first pull-down result the list can't be pulled again, and the save bar first
        // appears at this point.
        disablePullDown();
        showSaveView(true);
    }


    /**
     * 配置不同的recyclerview
     * 由子类覆写该方法配置不同的layoutmanager
     */
    @Override
    protected void configRecyclerView(RecyclerView view) {
        // Sets the layout manager on mRVType, not on the view parameter.
        mRVType.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public BaseManagerPresenter getPresenter() {
        // The presenter is built from mPhoneAddressInfo, so onCreate must have set that field
        // before the base class asks for a presenter.
        return new PhoneAddressPositionPresenter(this, mPhoneAddressInfo);
    }

    @Override
    protected AdapterTypeFactory createBaseAdapterTypeFactory() {
        return new QuariRioAddressAdapterTypeFactory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded so that a second onActivityCreated does not register twice, which EventBus
            // rejects.
            EventBus.getDefault().register(this);
        }

        ((PhoneAddressPositionPresenter) mPresenter).supportDrag(mRVType);

        // Loads the city data on a pool thread; onDestroy clears the same singleton.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                AddressDataManager.getInstance().loadCities(mContext);
            }
        });

    }

    /**
     * POSTING delivers on the thread that posted the event, so the adapter is changed on that
     * thread. The row at event.position is removed, then the new place and a fresh blank row are
     * appended at the end. For example, with rows [header, A, blank] and position 2, the result is
     * [header, A, new, blank]. Events whose msg is not a PhoneAddressPosition skip the list
     * change.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void addView(PhoneAddressPositionPresenter.AddressAddViewEvent event) {
        if (event.msg instanceof PhoneAddressPosition) {
            BaseRecyclerViewAdapter baseRecyclerViewAdapter = getAdapter();
            if (baseRecyclerViewAdapter != null) {
                baseRecyclerViewAdapter.removeAtPosition(event.position);
                baseRecyclerViewAdapter.notifyDataSetChanged();
                List<PhoneAddressPosition> phoneAddressPositionList = new ArrayList<>();
                phoneAddressPositionList.add((PhoneAddressPosition) event.msg);
                phoneAddressPositionList.add(new PhoneAddressPosition());
                baseRecyclerViewAdapter.appendList(phoneAddressPositionList);
                baseRecyclerViewAdapter.notifyDataSetChanged();
            }
        }

        // Runs for every event, including those whose msg is not a place.
        AddressRefreshHelper.refresh(getBaseActivity());


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the city data, the EventBus registration and the keyboard listener that this
        // fragment set up.
        AddressDataManager.getInstance().clear();
        EventBus.getDefault().unregister(this);
        KeyboardVisibilityHelper.unregister();
    }

    /**
     * 结束编辑状态，回复默认状态
     */
    @Override
    public void endManger() {
        // Leaving edit mode appends the blank trailing row that startManger removed.
        mAdapter.setEdit(false);
        mAdapter.addObject(new PhoneAddressPosition());
        mAdapter.notifyDataSetChanged();
        //需要告诉manger 更新界面
        if (iManger != null) {
            iManger.onMangerModeChanged(false);
        }
        //去更新 position
        ((PhoneAddressPositionPresenter) mPresenter).updateRank(mAdapter.getDataList(), mContext.getApplicationContext());

    }

    /**
     * 处理通用监听事件，子类自己去添加业务逻辑对于不同的通用监听事件。
     */
    @Override
    protected void dealItemClick(int type, int id, int position) {

        // 4352 toggles edit mode. 4353 and 4354 both open the city dialog and pass the id on as
        // the dialog type.
        if (id == 4352) {
            if (mAdapter.isEdit()) {
                endManger();
            } else {
                startManger();
            }

        } else if (id == 4353) {
            //城市选择
            showCityDialogFragment(id);

        } else if (id == 4354) {
            //城市选择
            showCityDialogFragment(id);

        }


    }


    @Override
    protected String getDeleteTip() {
        return null;
    }


    /**
     * 每个界面不一样，需要返回自己界面对应的错误提示语
     */
    @Override
    protected String[] getExceptDes() {
        // Which text pair is shown depends on whether isBingding reports a bound number.
        return QuariRioListPresenter.isBingding(mContext) ? new String[]{"助理还没有接到电话或您还未开通服务，", "点击开通"} : new String[]{"您还没有绑定号码，", "点击绑定"};
    }

    @Override
    public void beginRefresh() {
        // Posts the presenter refresh to the UI thread with a 100 ms delay.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mPresenter.refreshData(getBaseActivity());
            }
        }, 100L);
    }

    @Override
    protected int[] getExceptColors() {
        return new int[]{mContext.getResources().getColor(R.color.error_page_text_color), mContext.getResources().getColor(R.color.tgl_search_title_cancle_text_color)};
    }

    @Override
    protected NoContentViews.NoContentClickListener getTextClickListener() {
        return new NoContentViews.NoContentClickListener() {
            @Override
            public void onClick(int index) {
                if (QuariRioListPresenter.isBingding(mContext)) {
                }
            }
        };
    }

    /**
     * 默认显示的内容
     */
    @Override
    protected int getDefaultPic() {
        return com.sg.quaririo.R.drawable.phone_assistant_no_record_bg;
    }

    /**
     * 开始进入编辑状态
     */
    @Override
    public void startManger() {
        // Entering edit mode drops the last row, the blank row that endManger appends again.
        mAdapter.setEdit(true);

        int index = mAdapter.getItemCount();
        mAdapter.removeAtPosition(index - 1);
        mAdapter.notifyDataSetChanged();

        //需要告诉manger 更新界面
        if (iManger != null) {
            iManger.onMangerModeChanged(true);
        }

        hideGoTop();
    }

    public void showCityDialogFragment(int type) {
        // The full message is logged only in debug builds; other builds log an empty string.
        if (Logger2.DEBUG) {
            Logger2.d(TAG, "showCityDialogFragment TYPE = " + type);
        } else {
            Logger2.d(TAG, "");
        }
        // The dialog is seeded with the city currently held in mPhoneAddressInfo.
        mCityDialogFragment = CityDialogFragment.newInstance(type, mPhoneAddressInfo.getCity());
        FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
        final String addressinfo = "dialog";
        ft.add(mCityDialogFragment, addressinfo);
        // commitAllowingStateLoss lets this run after the activity's state is saved, but then the
        // transaction can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    protected void closeCityDialogFragment() {
        if (mCityDialogFragment != null) {
            FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(mCityDialogFragment);
            ft.commitAllowingStateLoss();
            mCityDialogFragment = null;
        }
    }

    /**
     * Default POSTING delivery. Type 4100 takes a CityItem's name as the city. Type 4101 takes an
     * AddressCityInfo's name and detail as the address and location. Both rebind the rows and
     * close the dialog. Any other type, or a payload of the wrong class, is ignored and the dialog
     * stays open.
     */
    @Subscribe
    public void clickCity(AddressEvent event) {
        if (event.type == 4100) {
            if (event.msg instanceof CityItem) {
                CityItem cityItem = (CityItem) event.msg;
                mPhoneAddressInfo.setCity(cityItem.getName());
                mAdapter.notifyDataSetChanged();
                closeCityDialogFragment();
            }
        } else if (event.type == 4101) {
            if (event.msg instanceof AddressCityInfo) {
                AddressCityInfo addressCityInfo = (AddressCityInfo) event.msg;
                mPhoneAddressInfo.setAddress(addressCityInfo.getName());
                mPhoneAddressInfo.setLocation(addressCityInfo.getDetail());
                mAdapter.notifyDataSetChanged();
                closeCityDialogFragment();
            }
        }


    }

    /**
     * type is matched against 4100 and 4101 in clickCity, and msg is the payload that clickCity
     * casts.
     */
    public static class AddressEvent {
        public int type;
        public Object msg;
    }

    /**
     * The constructor stores tips in value. The type "1" sends the text to tv_error_tips; any
     * other type sends it to tv_error_bottom_tips.
     */
    public static class AddressTipsEvent {
        public String type;
        public Object msg;
        public String value;

        public AddressTipsEvent(Object msg, String tips, String type) {
            this.msg = msg;
            this.value = tips;
            this.type = type;
        }
    }


    /**
     * 显示或隐藏保存数据的栏
     */
    public void showSaveView(boolean show) {
        if (show) {
            // Adds the bar only when it is not already a child of mFLAll, so repeated show calls
            // don't stack bars.
            if (mSaveView == null || mSaveView.getParent() != mFLAll) {
                initSaveView();
                //show
                mFLAll.addView(mSaveView);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams();
                // Reserves 75 dp below the refresh layout for the bar; at a density of 3.0 that is
                // 225 px.
                params.bottomMargin = (int) (ScreenUtils.screenDensity * 75);
            }

        } else if (mSaveView != null && mSaveView.getParent() == mFLAll) {
            // Hiding detaches the bar and gives the space back by setting the margin to 0.
            mFLAll.removeView(mSaveView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams();
            params.bottomMargin = 0;


        }
    }

    /**
     * Lets the save worker thread close the loading dialog on the UI thread.
     */
    public void hideLoadingUI() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();

            }
        });
    }


    private void initSaveView() {
        if (mSaveView == null) {
            mSaveView = inflate(com.sg.quaririo.R.layout.item_phone_assistant_save_button);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mSaveView.setLayoutParams(params);
            Button btn = (Button) mSaveView.findViewById(com.sg.quaririo.R.id.address_save);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown on the click thread before the checks move to a pool
                    // thread. Each early exit below closes it again.
                    showLoadingDialog(false);
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean isNetWork = NetworkUtil2.isNetworkAvailable(getActivity());
                            // Offline: nothing is read or sent. The user only gets the network
                            // toast.
                            if (!isNetWork) {
                                //提示需要网络
                                Logger2.d(TAG, Logger2.DEBUG ? "initSaveView click btn no network" : "");
                                hideLoadingUI();
                                showToast(getString(com.sg.quaririo.R.string.connect_network_todo));

                            } else {
                                //开始去填写数据

                                PhoneAddressInfo response = null;
                                List<PhoneAddressPosition> addressPositionList = new ArrayList<>();
                                // Scans the attached child views, not the adapter, and skips the
                                // last attached child. Rows scrolled out of view are not read.
                                for (int i = 0; i < mRVType.getChildCount() - 1; i++) {
                                    ViewGroup child = (ViewGroup) mRVType.getChildAt(i);
                                    // The child at layout position 0 is the header. A null result
                                    // means getPhoneAddressInfo already showed its toast.
                                    if (mRVType.getChildLayoutPosition(child) == 0) {

                                        response = getPhoneAddressInfo(child);
                                        if (response == null) {
                                            hideLoadingUI();
                                            return;
                                        }

                                    } else {
                                        // Checked at each non-header row. With the header, one
                                        // place and the blank row attached (3 children), the loop
                                        // reaches i=1, finds 3 < 4 and stops with this toast.
                                        if (mRVType.getChildCount() < 4) {
                                            hideLoadingUI();
                                            showToast(getString(com.sg.quaririo.R.string.have_no_set_save_position));
                                            return;
                                        }
                                        //这里最后的item不用填写
                                        TextView tvAdd = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_add);
                                        EditText etPosition = (EditText) child.findViewById(com.sg.quaririo.R.id.et_position);

                                        // A place row whose add control is still visible but has
                                        // text has not been confirmed, so the save is refused. A
                                        // row with the control hidden and with text is collected.
                                        // Empty rows are skipped.
                                        if (tvAdd.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(etPosition.getText().toString())) {
                                            showToast("请点击“添加”保存地址");
                                            hideLoadingUI();
                                            return;
                                        } else if (tvAdd.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(etPosition.getText().toString())) {
                                            PhoneAddressPosition addressPosition = getAddressPositionInfo(child);
                                            addressPositionList.add(addressPosition);
                                        }


                                    }
                                }
                                // The header was not among the attached children. The list scrolls
                                // to the top and no toast is shown.
                                if (response == null) {
                                    hideLoadingUI();
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRVType.scrollToPosition(0);
                                        }
                                    });
                                    return;
                                }
                                // The places sent are filtered from the adapter data, not from the
                                // views scanned above.
                                List<PhoneAddressPosition> phoneAddressPositions = parsePhoneAddressInfo();
                                if (phoneAddressPositions.size() == 0) {
                                    showToast("不可添加空地点");
                                    hideLoadingUI();

                                } else {
                                    response.setPositions(phoneAddressPositions);

                                    // An id of 0 or an empty stored user name means a new address,
                                    // so it is added; otherwise the existing one is updated.
                                    response.setId(mPhoneAddressInfo.getId());
                                    if (mPhoneAddressInfo.getId() == 0 || TextUtils.isEmpty(mPhoneAddressInfo.getUserName())) {
                                        ((PhoneAddressPositionPresenter) mPresenter).addAddressInfo(response);
                                    } else {
                                        ((PhoneAddressPositionPresenter) mPresenter).upDateAddressInfo(response);
                                    }
                                }

                            }
                        }
                    });

                }
            });


        }
    }

    /**
     * Posts to the UI thread, so the save worker can call it.
     */
    private void showToast(final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getBaseActivity(), msg);

            }
        });
    }

    /**
     * 从适配器数据中筛选地点
     */
    private List<PhoneAddressPosition> parsePhoneAddressInfo() {
        // Returns only the places that are saved (selected) or confirmed with "add" (edited). The
        // list is empty, never null, when the adapter is null or holds no items.
        BaseRecyclerViewAdapter adapter = getAdapter();
        List<PhoneAddressPosition> addressInfos = new ArrayList<>();
        if (adapter != null && adapter.getItemCount() > 0) {

            List dataList = adapter.getDataList();
            for (Object item : dataList) {
                if (item instanceof PhoneAddressPosition) {
                    if (((PhoneAddressPosition) item).isSelected() || ((PhoneAddressPosition) item).isEdited()) {
                        addressInfos.add((PhoneAddressPosition) item);
                    }
                }
            }

        }
        return addressInfos;
    }


    private View inflate(int resId) {
        // Inflated without a parent, so initSaveView sets the layout params itself.
        return getActivity().getLayoutInflater().inflate(resId, null);


    }

    /**
     * 获取地址信息
     */
    private PhoneAddressInfo getPhoneAddressInfo(ViewGroup child) {
        //这是第一个Item
        PhoneAddressInfo response = new PhoneAddressInfo();
        // Checks contact, city and address in that order. The first empty field shows a toast and
        // makes the result null. The address text is only checked for emptiness; address and
        // location are copied from adapter item 0. The first selected tab of home, tv_canm and
        // school sets the address type. If none is selected, the type stays unset.
        EditText etName = (EditText) child.findViewById(com.sg.quaririo.R.id.user_name);
        String nameText = etName.getText().toString();
        if (TextUtils.isEmpty(nameText)) {
            response = null;
            showToast("请填写联系人");
        } else {

            TextView etAddress = (TextView) child.findViewById(com.sg.quaririo.R.id.et_address);
            TextView etCity = (TextView) child.findViewById(com.sg.quaririo.R.id.et_city);
            String cityText = etCity.getText().toString();
            if (TextUtils.isEmpty(cityText)) {
                response = null;
                showToast("请选择收货城市");

            } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
                response = null;
                showToast("请填选收货地址");

            } else {
                PhoneAddressInfo item = (PhoneAddressInfo) mAdapter.getDataList().get(0);


                EditText etRoom = (EditText) child.findViewById(com.sg.quaririo.R.id.et_room_number);
                response.setUserName(nameText);
                response.setCity(cityText);
                response.setRoomNumber(etRoom.getText().toString());
                response.setAddress(item.getAddress());
                response.setLocation(item.getLocation());


                TextView tvHome = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_home);
                TextView tvCompany = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_canm);
                TextView tvSchool = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_school);
                if (tvHome.isSelected()) {

                    response.setAddressType("home");
                } else if (tvCompany.isSelected()) {
                    response.setAddressType("company");
                } else if (tvSchool.isSelected()) {
                    response.setAddressType("school");
                }


            }
        }

        return response;
    }

    /**
     * 地址信息,不进行合法性的检测。
     */
    private PhoneAddressInfo getPhoneAddressInfo2(ViewGroup child) {
        //这是第一个Item
        PhoneAddressInfo response = new PhoneAddressInfo();
        // Same reading as getPhoneAddressInfo but without checks: empty fields pass through, and
        // the result is never null.
        EditText etName = (EditText) child.findViewById(com.sg.quaririo.R.id.user_name);
        TextView etAddress = (TextView) child.findViewById(com.sg.quaririo.R.id.et_address);
        TextView etCity = (TextView) child.findViewById(com.sg.quaririo.R.id.et_city);
        PhoneAddressInfo item = (PhoneAddressInfo) mAdapter.getDataList().get(0);


        EditText etRoom = (EditText) child.findViewById(com.sg.quaririo.R.id.et_room_number);
        response.setUserName(etName.getText().toString());
        response.setCity(etCity.getText().toString());
        response.setRoomNumber(etRoom.getText().toString());
        response.setAddress(item.getAddress());
        response.setLocation(item.getLocation());


        TextView tvHome = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_home);
        TextView tvCompany = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_canm);
        TextView tvSchool = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_school);
        if (tvHome.isSelected()) {

            response.setAddressType("home");
        } else if (tvCompany.isSelected()) {
            response.setAddressType("company");
        } else if (tvSchool.isSelected()) {
            response.setAddressType("school");
        }

        return response;
    }

    private PhoneAddressPosition getAddressPositionInfo(ViewGroup child) {
        // Builds a place from one row: the trimmed tv_position text plus the selection states of
        // tv_kuaidi and tv_waimai.
        PhoneAddressPosition addressPosition = new PhoneAddressPosition();
        EditText etPosition = (EditText) child.findViewById(com.sg.quaririo.R.id.et_position);
        TextView tvKuaidi = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_kuaidi);
        TextView twWaimai = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_waimai);
        addressPosition.setAddress(etPosition.getText().toString().trim());
        addressPosition.setKuaidi(tvKuaidi.isSelected());
        addressPosition.setWaimai(twWaimai.isSelected());

        return addressPosition;
    }


    private void updateTip(String msg) {
        // Type "1" puts msg into the fill tip and clears the bottom tip.
        updateTips(new AddressTipsEvent(new PhoneAddressPosition(), msg, "1"));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void updateTips(AddressTipsEvent event) {
        //根据事件更新第一条数据的提示
        if (event.msg instanceof PhoneAddressPosition) {

            // Row 0 is looked up by its position. If it is not attached, no tip is shown.
            RecyclerView.ViewHolder header = mRVType != null ? mRVType.findViewHolderForLayoutPosition(0) : null;
            if (header != null) {
                ViewGroup child = (ViewGroup) header.itemView;
                TextView tvTop = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_error_bottom_tips);
                TextView tvFill = (TextView) child.findViewById(com.sg.quaririo.R.id.tv_error_tips);
                // Whichever of the two tip views does not get the text is cleared, so only one tip
                // shows at a time.
                if ("1".equals(event.type)) {
                    tvFill.setText("" + event.value);
                    tvTop.setText("");
                } else {
                    tvTop.setText("" + event.value);
                    tvFill.setText("");

                }
            }

        }
    }

    public void deleteAddress(long id) {
        // getPresenter builds a new PhoneAddressPositionPresenter on each call, so this call does
        // not go through mPresenter.
        PhoneAddressPositionPresenter positionPresenter = (PhoneAddressPositionPresenter) getPresenter();
        if (positionPresenter != null) {
            positionPresenter.deleteAddress(id);
        }
    }

    public String getPhoneAddressInfoInfo() {

        // Returns "" when row 0 is not attached. Otherwise the result describes the current field
        // contents, whether or not they are valid.
        RecyclerView.ViewHolder header = mRVType != null ? mRVType.findViewHolderForLayoutPosition(0) : null;
        if (header != null) {
            ViewGroup child = (ViewGroup) header.itemView;
            // Uses the unchecked read, so incomplete forms are still described.
            PhoneAddressInfo phoneAddressInfo = getPhoneAddressInfo2(child);
            if (phoneAddressInfo != null) {
                return phoneAddressInfo.toString();
            }


        }

        return "";
    }


    @Override
    public void setBottomFooter(boolean isRefresh) {
        // Load-more is always turned off, and footer 0 shows the hint about the top-to-bottom
        // order of places.
        if (mContext != null) {
            if (ptrClassicFrameLayout != null) {
                // 总是不显示加载更多
                ptrClassicFrameLayout.setLoadMoreEnable(false);
            }
            if (mFrameAdapter != null) {
                View footerView = mFrameAdapter.getFooter(0);
                setFootView(footerView, true, "助理将根据自上而下的顺序跟送货员沟通点亮的收货地点");
            }
        }
    }


}
