/*
 * Shows the address list under a back-style bar whose title and operator button are set here. The
 * operator button opens PhoneAddressPositionActivity with no address extra, and a result of 100
 * from it reloads the list. The screen listens on the event bus from initViews until onDestroy and
 * closes on any UnbindEvent.
 */
package com.sg.quaririo.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sg.quaririo.R;
import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.ui.fragment.PhoneAddressListFragment;
import com.sg.quaririo.util.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneAddressActivity extends PhoneBackActivity {
    /**
     * 列表Fragment
     */
    PhoneAddressListFragment phoneAddressListFragment;

    @Override
    protected void initViews() {
        super.initViews();
        mTVTitle.setText(R.string.phone_address_title);
        mOperator.setBackgroundResource(R.drawable.phone_address_add);
        CommonUtils.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.unregisterEventBus(this);
    }

    @Override
    protected Fragment getFragment() {
        // Kept in a field so onActivityResult can refresh it; that call relies on this method
        // having already run.
        phoneAddressListFragment = PhoneAddressListFragment.getInstance();
        return phoneAddressListFragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void clickOperator() {
        // No address extra is added, so the opened screen starts in new-address mode with its
        // delete operator hidden.
        Intent intent = new Intent(this, PhoneAddressPositionActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any result of 100, which the position screen sets after
        // a save or delete, reloads the list.
        if (100 == resultCode) {
            phoneAddressListFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent event) {
        finish();
    }
}
