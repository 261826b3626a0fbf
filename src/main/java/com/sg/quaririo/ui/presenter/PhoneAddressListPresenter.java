/*
 * Loads the addresses stored for the saved phone number into a refreshable list and opens an
 * address editor when a row is tapped. getDatas sends one AddressRequest with caching off and gets
 * its callbacks on the main thread. On success, any returned list is appended and the view is told
 * a pull-down finished. On failure, an error is shown and the view gets cancel or fail callbacks
 * depending on network state and direction. Tapping a row with flag 4097 starts
 * PhoneAddressPositionActivity for a result.
 */
package com.sg.quaririo.ui.presenter;

import android.content.Intent;

import com.callback.ResultCallback;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.net.AddressRequest;
import com.sg.quaririo.ui.activity.PhoneAddressPositionActivity;
import com.sg.quaririo.util.PreferenceUtil2;
import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.callback.RecyclerDataListener;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;

import java.util.List;

public class PhoneAddressListPresenter extends BaseRefreshPresenter {
    private static final String TAG = "QuariRioListPresenter";

    public PhoneAddressListPresenter(RecyclerDataListener mIView) {
        super(mIView);
    }

    @Override
    protected boolean needNetRefresh() {
        return false;
    }

    @Override
    public void refreshData(BaseActivity activity) {
        super.refreshData(activity);
    }

    @Override
    protected void getDatas(final BaseActivity activity, final boolean isPulldown) {

        // Falls back to "-1" when no number is stored, and that value is sent as is.
        String phoneNumber = (String)PreferenceUtil2.get(activity, "PHONE_NUMBER", "-1");
        AddressRequest request = new AddressRequest();
        request.setPhoneNumber(phoneNumber);
        request.setCacheEnabled(false);
        request.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                List<PhoneAddressInfo> list = null;
                // Only a List in the first callback slot is used. Otherwise nothing is appended,
                // but the view is still told the pull-down finished.
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    list = (List<PhoneAddressInfo>) objs[0];
                    Logger2.debug( TAG,Logger2.debugEnabled? "LIST.SIZE = " + list.size():"" );
                }
                RecyclerDataListener view = mIViewRef.get();
                if (view != null) {
                    BaseRecyclerViewAdapter adapter = view.getAdapter();
                    if (adapter != null && list != null) {
                        adapter.appendList(list);
                    }
                    ( mIViewRef.get()).onPulldownDataReceived(true);
                }
            }

            @Override
            public void onFailure(Object... objs) {

                RecyclerDataListener view = mIViewRef.get();
                if (view != null) {
                    QuariRioUserConfigPresenter.showErrorMessage(view.getBaseActivity());
                    // The offline check runs first, so an offline failure always ends as a cancel
                    // whatever the direction. Only online failures split into pull-down or pull-up
                    // failure.
                    if (!NetworkUtil2.isNetworkAvailable(view.getBaseActivity())) {
                        view.onPulldownDataCancel();
                    } else if (isPulldown) {
                        view.onPulldownDataFail();
                    } else {
                        view.onPullupDataFail();
                    }
                }


            }
        });
        // Callbacks run on the main thread, which lets them touch the adapter and views directly.
        request.get(CallbackThreadMode.MAIN, activity);


    }

    @Override
    public ItemClickListener createClicklistener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(int pos, int flag, int secondFlag) {
                if (mIViewRef.get() != null) {
                    ListAdapter adapter = mIViewRef.get().getAdapter();
                    if (adapter != null) {
                        // Rows whose object is not a PhoneAddressInfo are ignored.
                        Object obj = adapter.getItemPosition(pos);
                        PhoneAddressInfo regionInfo = null;
                        if (obj instanceof PhoneAddressInfo) {
                            regionInfo = (PhoneAddressInfo) obj;
                        }
                        if (regionInfo !=null) {
                            switch (flag) {
                                // Only flag 4097 has an action; any other flag does nothing.
                                case 4097:
                                    openEditAddress(pos, regionInfo);
                                    break;
                            }
                        }
                    }

                }
            }
        };
    }

    private void openEditAddress(int pos, PhoneAddressInfo regionInfo){
        // Does nothing once the view or its activity is gone. The edit screen reports back through
        // request code 1.
        if(mIViewRef.get()!=null&&mIViewRef.get().getBaseActivity()!=null){
            Intent intent = new Intent(mIViewRef.get().getBaseActivity(), PhoneAddressPositionActivity.class);
            intent.putExtra("phoneAddressInfo",regionInfo);
            mIViewRef.get().getBaseActivity().startActivityForResult(intent, 1);
        }
    }
}
