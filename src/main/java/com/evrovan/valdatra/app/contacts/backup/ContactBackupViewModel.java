/*
 * Holds the backup screen's shared state as LiveData, so the activity and both fragments, which
 * get it from the activity's ViewModelProvider, see one copy. syncResult carries the loaded
 * metadata, with null meaning failure, and permissionDenied set to true asks the activity to
 * reload.
 */
package com.evrovan.valdatra.app.contacts.backup;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.evrovan.valdatra.framework.contact.FeedLoader;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.List;

public class ContactBackupViewModel extends ViewModel {
    private MutableLiveData<FeedLoader.RelativeTime> syncResult = new MutableLiveData<>();

    private MutableLiveData<List<ContactInfo>> contacts = new MutableLiveData<>();

    private MutableLiveData<Boolean> permissionDenied = new MutableLiveData<>();

    public LiveData<FeedLoader.RelativeTime> getSyncResult() {
        return syncResult;
    }

    public void setSyncResult(FeedLoader.RelativeTime syncResult) {
        // setValue must run on the main thread and notifies active observers at once, so the
        // activity reacts within this call.
        this.syncResult.setValue(syncResult);
    }

    public void setPermissionDenied(boolean b) {
        this.permissionDenied.setValue(b);
    }

    public LiveData<Boolean> getPermissionDenied() {
        return permissionDenied;
    }
}
