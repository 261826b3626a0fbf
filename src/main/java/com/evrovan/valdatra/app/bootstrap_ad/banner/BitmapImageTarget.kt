/*
 * Glide view target for ImageView bitmap loads that only logs each load stage under the
 * YELLOW_PAGE tag.
 */
package com.evrovan.valdatra.app.bootstrap_ad.banner

import com.evrovan.valdatra.app.util.DebugLog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

open class BitmapImageTarget(view: ImageView) : CustomViewTarget<ImageView, Bitmap>(view) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        DebugLog.log("YELLOW_PAGE", " loading failed ...")
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        DebugLog.log("YELLOW_PAGE", " resource cleared ... ")
    }

    /**
     * The loaded bitmap is logged but not set on the view; the class is open, so a subclass can
     * override this to display it.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        DebugLog.log("YELLOW_PAGE", "resource ready ...")
    }

    override fun onResourceLoading(placeholder: Drawable?) {
        super.onResourceLoading(placeholder)
        DebugLog.log("YELLOW_PAGE", "resource loading ...")
    }
}
