/*
 * Defines how an address screen asks a presenter to fill a ListAdapter from a search string, with
 * an optional source list, and to handle an item click identified by type and what codes.
 */
package com.sg.quaririo.ui.presenter.address;

import com.evrovan.adapter.ListAdapter;

import java.util.List;

public interface IAddressPresenter {
    void searchInfo(ListAdapter adapter, String str);

    void searchInfo(ListAdapter adapter, List list, String str);

    void clickItem(int type, int what, Object obj);
}
