/*
 * Edits or creates one address inside PhoneAddressEditFragment and decides, when the user leaves,
 * whether to ask before discarding changes. An address passed as the phoneAddressInfo extra
 * selects edit mode and enables the delete operator; without it the operator is hidden and the
 * form starts blank. Delete and save run through the fragment, and their outcome arrives as an
 * AddressClosedViewEvent on the main thread, which on success sets result 100 and closes. The
 * event bus registration spans onCreate to onDestroy.
 */
package com.sg.quaririo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sg.quaririo.R;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.ui.fragment.PhoneAddressEditFragment;
import com.sg.quaririo.ui.presenter.PhoneAddressPositionPresenter;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.views.CustomDialog;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneAddressPositionActivity extends PhoneBackActivity {
    private static final String TAG = "PhoneAddressPositionActivity";

    private static final int DELETE_ADDRESS_TAG = 1;
    private static final int GIVE_UP_TAG = 2;

    private PhoneAddressInfo mPhoneAddressInfo = null;
    private boolean isEdit = false;
    private String mAddressPositionString;

    private Dialog dialog;

    @Override
    protected void initViews() {
        super.initViews();
        mTVTitle.setText(R.string.phone_address_edit);
        mOperator.setBackgroundResource(R.drawable.phone_address_delete_bg);
    }

    @Override
    protected Fragment getFragment() {
        // mOperator is read here, so initViews must already have run. The original address is kept
        // as its toString text, the baseline that clickTitle compares the form against.
        Intent intent = getIntent();
        if (intent != null) {
            mPhoneAddressInfo = (PhoneAddressInfo) intent.getSerializableExtra("phoneAddressInfo");
        }
        if (mPhoneAddressInfo == null) {
            mOperator.setVisibility(View.GONE);
        } else {
            mAddressPositionString = mPhoneAddressInfo.toString();
        }
        return PhoneAddressEditFragment.getInstance(mPhoneAddressInfo);
    }

    @Override
    protected void clickOperator() {
        // Delete is offered only for an existing address, which also guarantees that the dialog's
        // delete path has an id to use.
        if (mPhoneAddressInfo != null) {
            dialogShow(DELETE_ADDRESS_TAG, "确定删除该地址？");
        }
    }

    @Override
    protected void clickTitle() {
        Logger2.log(TAG, Logger2.enabled ? "clickTitle" : "");
        Logger2.log(TAG, Logger2.enabled ? ("isEdit = "+isEdit+", mPhoneAddressInfo = "+(mPhoneAddressInfo != null ? mPhoneAddressInfo.toString() : "null")+", getPhoneAddressInfoInfo = "+((PhoneAddressEditFragment) mFragment).getPhoneAddressInfoInfo()) : "");
        // Closes without asking only when no edit flag is raised, the form text still matches the
        // original (or there was none), and, for a new address, the form still equals a blank
        // PhoneAddressInfo. For example, opening with no extra and typing nothing finishes at
        // once, while typing into any field shows the give-up dialog.
        if (!isEdit &&
                (mAddressPositionString == null || mAddressPositionString.equals(((PhoneAddressEditFragment) mFragment).getPhoneAddressInfoInfo())) &&
                (mPhoneAddressInfo != null || (new PhoneAddressInfo().toString().equals(((PhoneAddressEditFragment) mFragment).getPhoneAddressInfoInfo())))) {
            finish();
        } else {
            dialogShow(GIVE_UP_TAG, "确定放弃本次编辑？");
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as tapping the title, so unsaved changes are confirmed either
        // way.
        clickTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeAddressPositionActivity(PhoneAddressPositionPresenter.AddressClosedViewEvent event) {
        ((PhoneAddressEditFragment) mFragment).hideLoadingUI();
        // Result 100 tells the address list screen to reload; on failure the screen stays open so
        // the user can try again.
        if (event.isSuccess) {
            if (event.isDelete) {
                ToastUtils.showToast(this, getString(R.string.delete_succ));
            } else {
                ToastUtils.showToast(this, "地址保存成功");
            }
            setResult(100);
            finish();
        } else {
            ToastUtils.showToast(this, getString(R.string.server_error));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressPositionEdit(PhoneAddressPositionPresenter.AddressEditEvent event) {
        // A true state makes clickTitle confirm before leaving, even when the form text matches
        // the baseline.
        isEdit = event.state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.unregisterEventBus(this);
    }

    private void dialogShow(final int dialogType, String message) {
        // The built dialog is stored in a field that both button listeners cancel through; the
        // affirm button acts on dialogType, captured when the dialog is created.
        dialog = new CustomDialog.Builder(this)
                .cancelTouchout(false)
                .view(R.layout.dialog_layout)
                .style(R.style.MyDialog)
                .setContent(R.id.message, message)
                .addViewOnclick(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.affirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting needs a network check first; without a network the dialog
                        // closes and nothing happens. Giving up works offline.
                        if (dialogType == DELETE_ADDRESS_TAG && !NetworkUtil2.isNetworkAvailable(getBaseContext())) {
                            ToastUtils.showToast(getBaseContext(), R.string.connect_network_todo);
                            dialog.cancel();
                            return;
                        }
                        // A give-up confirmation finishes right away, while a delete only starts
                        // the request and leaves closing to closeAddressPositionActivity.
                        if (dialogType == DELETE_ADDRESS_TAG && mFragment != null) {
                            ((PhoneAddressEditFragment) mFragment).deleteAddress(mPhoneAddressInfo.getId());
                        } else if (dialogType == GIVE_UP_TAG) {
                            finish();
                        }
                        dialog.cancel();
                    }
                }).build();
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent event) {
        finish();
    }
}
