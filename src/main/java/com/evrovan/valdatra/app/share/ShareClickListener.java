/*
 * Callback fired when a ShareItemView is tapped, passing its share target.
 */
package com.evrovan.valdatra.app.share;

import com.evrovan.valdatra.app.share.target.ShareTarget;

public interface ShareClickListener {
    public void onClick(ShareItemView view, ShareTarget shareTarget);
}
