/*
 * A list row that shows an entry's name, number and icon, loading the icon from a URL on a
 * background thread. The icon view's tag holds the URL the row currently wants: loadImage and
 * setImage set it, and resetImage clears it to empty. A loaded bitmap is delivered to the UI
 * thread through a Handler and is applied only if the tag still matches, so a recycled row is not
 * given an older row's image. Applied drawables are stored in DrawableCache under their URL, so
 * the adapter can later set them without loading.
 */
package com.evrovan.valdatra.app.yellownumber.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.achievement.RemoteBitmapLoader;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.DrawableCache;

public class CategoryListItemView extends FrameLayout {
    private TextView nameView;
    private TextView numberView;
    private View iconView;

    private static int MSG_IMAGE_LOADED = 1001;

    /**
     * A Handler built with no Looper argument uses the looper of the thread that creates the view,
     * normally the UI thread, so handleMessage can touch views.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_IMAGE_LOADED) {
                ImageResult result = (ImageResult) msg.obj;
                // If a row asks for image X and is then reused for Y, X's late result finds the
                // tag set to Y and is dropped.
                if (isTagMatching(result.url)) {
                    // show the bitmap.
                    BitmapDrawable drawable = new BitmapDrawable(result.bitmap);
                    iconView.setBackgroundDrawable(drawable);
                    // Only images that are actually shown are cached; dropped results are not
                    // stored.
                    getYellowNumberService().putDrawable(result.url, drawable);
                }
            }
        }
    };

    public CategoryListItemView(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    public CategoryListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.yellow_num_list_item, this);
        iconView = findViewById(R.id.num_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        numberView = (TextView) findViewById(R.id.tv_num);
    }

    public void setName(String value) {
        nameView.setText(value);
    }

    public void setNumber(String value) {
        numberView.setText(value);
    }
    
    private DrawableCache getYellowNumberService(){
        return ServiceLocator.getInstance().get(DrawableCache.class);
    }

    private boolean isTagMatching(String imageUrl) {
        String current = (String)iconView.getTag();
        // An empty tag, as set by resetImage, never matches.
        return !TextUtils.isEmpty(current) && current.equals(imageUrl);
    }

    public void loadImage(String imageUrl) {
        iconView.setTag(imageUrl);
        // Each call starts its own thread and earlier threads are not stopped; the tag check
        // discards their results.
        new ImageLoadThread(imageUrl).start();
    }

    public void setImage(String imageUrl, Drawable drawable) {
        iconView.setTag(imageUrl);
        iconView.setBackgroundDrawable(drawable);
    }
    
    public void resetImage() {
        iconView.setTag("");
        iconView.setBackgroundResource(R.drawable.express_logo_default);
    }

    class ImageLoadThread extends Thread {
        private String imageUrl;

        public ImageLoadThread(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            Bitmap bitmap = RemoteBitmapLoader.loadBitmap(imageUrl);
            // When loading fails nothing is posted, and the icon keeps the background it already
            // had.
            if(null!=bitmap) {
                android.os.Message msg = imageHandler.obtainMessage(MSG_IMAGE_LOADED);
                msg.obj = new ImageResult(bitmap, imageUrl);
                imageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Carries the URL along with the bitmap so the handler can compare it with the current tag.
     */
    class ImageResult {
        public ImageResult(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        Bitmap bitmap;
        String url;
    }
}
