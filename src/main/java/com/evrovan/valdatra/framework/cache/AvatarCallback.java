/*
 * Nests a listener interface for profile updates and status codes inside an otherwise empty
 * interface.
 */
package com.evrovan.valdatra.framework.cache;

public interface AvatarCallback {
    interface AvatarListener {
        void onProfileUpdated(ProfileTable.ProfileEntity profile, int status, int version);

        void onStatus(int status);
    }
}
