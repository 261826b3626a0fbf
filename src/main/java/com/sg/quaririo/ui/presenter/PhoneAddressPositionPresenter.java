/*
 * Backs the screen that edits one phone address and its positions. getDatas fills the adapter with
 * the address row, then its positions, then one blank PhoneAddressPosition. supportDrag adds
 * vertical drag reordering that only accepts movable positions as targets. Add, update and delete
 * requests send their bodies with caching off and run callbacks on a background thread; results go
 * out as AddressClosedViewEvent on EventBus, not back to the view directly.
 */
package com.sg.quaririo.ui.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.callback.ResultCallback;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.net.AddPhoneAddressRequest;
import com.sg.quaririo.net.DeletePhoneAddressRequest;
import com.sg.quaririo.net.UpdatePhoneAddressRequest;
import com.sg.quaririo.util.PreferenceUtil2;
import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.presenter.BaseManagerPresenter;
import com.evrovan.drag.DragHelper;
import com.evrovan.drag.DragCallback;
import com.evrovan.drag.SortHandler;
import com.evrovan.callback.ManagerView;
import com.evrovan.callback.RecyclerDataListener;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.DensityUtils;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAddressPositionPresenter extends BaseManagerPresenter {
    private static final String TAG = "QuariRioListPresenter";
    /**
     * Set once an accepted drag move happens; nothing here resets it.
     */
    protected boolean hasDrag;
    private SortHandler mSortHandler;
    PhoneAddressInfo mPhoneAddressInfo;

    public PhoneAddressPositionPresenter(ManagerView mIView, PhoneAddressInfo info) {
        super(mIView);
        mPhoneAddressInfo = info;
    }

    @Override
    protected boolean needNetRefresh() {
        return false;
    }

    @Override
    protected void getDatas(BaseActivity activity,boolean isHead) {
        // For an address with 2 positions, the adapter gets 4 rows: the address (marked selected),
        // the 2 positions, and a blank position entry.
        BaseRecyclerViewAdapter adapter = mIViewRef.get().getAdapter();
        if (adapter != null) {
            if (mPhoneAddressInfo != null) {
                mPhoneAddressInfo.setSelected(true);
                adapter.addObject(mPhoneAddressInfo);
            }
            List<PhoneAddressPosition> list = mPhoneAddressInfo.getPositions();
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
            }
            list.add(new PhoneAddressPosition());
            if (list != null) {
                adapter.appendList(list);
            }
            // Increments once per load.
            mCurrentPage++;
        }
        // Always reports a finished pull-down, even when the adapter is null and nothing was
        // added.
        mIViewRef.get().onPulldownDataReceived(true);
    }

    public void updateRank(List<Object> idList, Context context) {

    }

    @Override
    protected void realDelete(List<Object> idList) {

    }

    public void supportDrag(RecyclerView recyclerView) {
        Logger2.info( TAG,Logger2.debugEnabled? "supportDrag:recyclerView=" + recyclerView:"" );
        // 2dp, converted to pixels, is what getScrollSpeed returns for the drag.
        final int dragSlop = DensityUtils.dpToPx(2f);
        mSortHandler = new SortHandler();
        DragHelper.attachDragHelper(recyclerView, new DragCallback.DragListener() {
            @Override
            public void onItemMoved(int oldpos, int pos) {
                Logger2.debug( TAG,Logger2.debugEnabled? "onMove fromPosition = " + oldpos + ", toPosition = " + pos:"" );
                final RecyclerDataListener listener = mIViewRef.get();
                if (listener != null) {
                    // Moves whose target is not a movable PhoneAddressPosition are dropped, so the
                    // address row at the top cannot be displaced.
                    if (!canMoveTo(pos)){
                        return;
                    }
                    // The sort handler records the move first, then the adapter is updated.
                    mSortHandler.moveItem(listener.getAdapter(), oldpos, pos);
                    DragHelper.onItemMove(listener.getAdapter(), oldpos, pos);
                    hasDrag = true;
                }
            }

            @Override
            public int getScrollSpeed() {
                return dragSlop;
            }

            @Override
            public int getDragFlags() {
                return getMoveFlags();
            }

            @Override
            public void setDragging(boolean start) {
                Logger2.debug( TAG,Logger2.debugEnabled? "dragState start = " + start:"" );
                final RecyclerDataListener listener = mIViewRef.get();
                if (listener != null) {
                    // When a drag ends, the whole list is redrawn on the UI thread.
                    if (!start) {
                        listener.getBaseActivity().runOnUi(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildDraw(RecyclerView.ViewHolder viewHolder, float x, float y, boolean toLeft) {
                Logger2.debug( TAG,Logger2.debugEnabled? "onMove dx = " + x + ", dy = " + y:"" );

            }
        });
    }

    /**
     * Returns false when there is no view, when the target row is not a position, or when the
     * position is not movable.
     */
    protected boolean canMoveTo(int pos) {
        RecyclerDataListener rdl = getView();
        if (rdl != null) {
            Object itemPos = rdl.getAdapter().getItemPosition( pos );
            if (itemPos instanceof PhoneAddressPosition) {
                if (((PhoneAddressPosition) itemPos).isMovable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drag only works up and down.
     */
    protected int getMoveFlags(){
        return ItemTouchHelper.UP|ItemTouchHelper.DOWN;
    }

    public void upDateAddressInfo(PhoneAddressInfo addressInfo) {
        UpdatePhoneAddressRequest updatePhoneAddressRequest = new UpdatePhoneAddressRequest();
        updatePhoneAddressRequest.setId(addressInfo.getId());
        updatePhoneAddressRequest.setCacheEnabled(false);
        // The body is the JSON from parseToJson, sent as application/json. Subscribers get the
        // result event on the background callback thread unless their subscription picks another
        // thread mode.
        updatePhoneAddressRequest.setBody(parseToJson(addressInfo).toString());
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        updatePhoneAddressRequest.setHeaders(map);
        updatePhoneAddressRequest.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                EventBus.getDefault().post(new AddressClosedViewEvent(true));
            }

            @Override
            public void onFailure(Object... objs) {
                EventBus.getDefault().post(new AddressClosedViewEvent(false));
            }
        });
        updatePhoneAddressRequest.post(CallbackThreadMode.BACKGROUND, mIViewRef.get().getBaseActivity());
    }

    public void addAddressInfo(PhoneAddressInfo addressInfo) {
        // Uses the same "-1" fallback for the phone number as the list presenter.
        String phoneNumber = (String)PreferenceUtil2.get(mIViewRef.get().getBaseActivity(), "PHONE_NUMBER", "-1");
        AddPhoneAddressRequest addPhoneAddressRequest = new AddPhoneAddressRequest();
        addPhoneAddressRequest.setPhoneNumber(phoneNumber);
        addPhoneAddressRequest.setCacheEnabled(false);
        addPhoneAddressRequest.setBody(parseToJson(addressInfo).toString());
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        addPhoneAddressRequest.setHeaders(map);
        addPhoneAddressRequest.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                EventBus.getDefault().post(new AddressClosedViewEvent(true));
            }

            @Override
            public void onFailure(Object... objs) {
                EventBus.getDefault().post(new AddressClosedViewEvent(false));
            }
        });
        addPhoneAddressRequest.post(CallbackThreadMode.BACKGROUND, mIViewRef.get().getBaseActivity());
    }

    /**
     * Builds {"address":{building, building_address, room_number, contact_name, city,
     * address_type, position:[{name, express, takeaway}, ...]}}. The address's positions must be
     * non-null. If a put throws JSONException, the trace is printed and the parent is returned,
     * which may still lack the "address" key.
     */
    private JSONObject parseToJson(PhoneAddressInfo addressInfo) {
        JSONObject parent = null;
        try {
            parent = new JSONObject();
            JSONObject objectChild = new JSONObject();
            objectChild.put("building", addressInfo.getAddress());
            objectChild.put("building_address", addressInfo.getLocation());
            objectChild.put("room_number", addressInfo.getRoomNumber());
            objectChild.put("contact_name", addressInfo.getUserName());
            objectChild.put("city", addressInfo.getCity());
            objectChild.put("address_type", addressInfo.getAddressType());
            List<PhoneAddressPosition> list = addressInfo.getPositions();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                PhoneAddressPosition addressPosition = list.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", addressPosition.getAddress());
                jsonObject.put("express", addressPosition.isKuaidi());
                jsonObject.put("takeaway", addressPosition.isWaimai());
                jsonArray.put(jsonObject);
            }
            objectChild.put("position", jsonArray);
            parent.put("address", objectChild);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent;
    }

    public void deleteAddress(long id) {
        DeletePhoneAddressRequest deletePhoneAddressRequest = new DeletePhoneAddressRequest();
        deletePhoneAddressRequest.setId(id);
        deletePhoneAddressRequest.setCacheEnabled(false);
        Map<String, String> map = new HashMap<>();
        // Sends a form content type with a "{}" body. Only a successful delete marks the event
        // with isDelete.
        map.put("Content-Type", "application/x-www-form-urlencoded");
        deletePhoneAddressRequest.setHeaders(map);
        deletePhoneAddressRequest.setBody( "{}" );
        deletePhoneAddressRequest.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                AddressClosedViewEvent event = new AddressClosedViewEvent(true);
                event.isDelete = true;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Object... objs) {
                EventBus.getDefault().post(new AddressClosedViewEvent(false));
            }
        });
        deletePhoneAddressRequest.post(CallbackThreadMode.BACKGROUND, mIViewRef.get().getBaseActivity());

    }

    /**
     * isDelete is false unless deleteAddress succeeds. A failed delete posts an event that looks
     * the same as a failed add or update.
     */
    public static class AddressClosedViewEvent {
        public boolean isSuccess;
        public boolean isDelete;

        public AddressClosedViewEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Holds a payload object and an adapter position; this presenter never posts it.
     */
    public static class AddressAddViewEvent {
        public int position;
        public Object msg;

        public AddressAddViewEvent(Object msg, int position) {
            this.msg = msg;
            this.position = position;
        }
    }

    /**
     * Holds a single state flag; this presenter never posts it.
     */
    public static class AddressEditEvent {
        public boolean state;

        public AddressEditEvent(boolean state) {
            this.state = state;
        }
    }
}
