/*
 * Searches the locally held address data through the AddressDataManager singleton, replacing a
 * ListAdapter's contents with the matches. A selected item is forwarded as an AddressEvent of type
 * 4100 on the default EventBus.
 */
package com.sg.quaririo.ui.presenter.address;

import com.sg.quaririo.data.AddressDataManager;
import com.sg.quaririo.ui.fragment.PhoneAddressEditFragment;
import com.evrovan.adapter.ListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityAddressPresenter implements IAddressPresenter {

    @Override
    public void searchInfo(ListAdapter adapter, String key) {
        if (adapter != null) {
            adapter.clear();
            adapter.appendList((List) AddressDataManager.getInstance().search(key));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void searchInfo(ListAdapter adapter, List list, String key) {
        if (adapter != null) {
            // Filtered before the clear, since the list may be the adapter's own.
            List result = AddressDataManager.getInstance().searchFiltered(list, key);
            adapter.clear();
            adapter.appendList(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clickItem(int type, int what, Object obj) {
        // Only what 4100 is handled; other codes are ignored, and type is not read.
        if (what == 4100) {
            PhoneAddressEditFragment.AddressEvent event = new PhoneAddressEditFragment.AddressEvent();
            event.type = 4100;
            event.msg = obj;
            EventBus.getDefault().post(event);
        }

    }
}
