/*
 * Supplies round contact avatars, letter icons and spam icons as bitmaps, all kept in one LRU
 * cache keyed by a phone or photo-key string. Every lookup first tries the cache; a missing or
 * already collected weak reference leads to building the bitmap again and storing it under the
 * same key. Contact photos come from ContactPhotoLoader, and other keys go through
 * createBitmapByKey, which picks a fixed drawable, a BlockList image, a letter icon or a drawn
 * character. The single instance is created when the class loads, so ServiceLocator must already
 * hold a context by then.
 */
package com.evrovan.valdatra.message.control.util.pic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.photo.ContactPhotoLoader;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PhotoManager {
    private Resources mResource;
    /**
     * Filled lazily by getCharKeyImg, mapping each lowercase letter a to z to its drawable id.
     */
    private HashMap<Character, Integer> charcterIconMap;

    /**
     * Divisor of the maximum heap size that gives the cache budget.
     */
    private static final int USE_DIVIDE = 8;

    private Context mContext;
    private static PhotoManager INST = new PhotoManager();

    private static final String DEFAULT_PHOTO_KEY = "sogou_sms_contactor_default_photo";
    private static final String CONTACT_SPAM_KEY = "sogou_sms_contactor_spam_photo";
    private static final String CONTACT_SPAM_KEY_UNAUTH = "sogou_sms_contactor_spam_photo_unauth";


    /**
     * Values are weak references, so a cached bitmap can be collected even while its entry stays
     * in the LRU.
     */
    private LruCache<String, WeakReference<Bitmap>> mPhotoCache;

    private PhotoManager() {
        mContext = ServiceLocator.getInstance().getContext();
        mResource = ServiceLocator.getInstance().getContext().getResources();
        initCache();
    }

    private void initCharContactImg() {
        charcterIconMap = new HashMap<Character, Integer>();
        charcterIconMap.put('a', R.drawable.a);
        charcterIconMap.put('b', R.drawable.b);
        charcterIconMap.put('c', R.drawable.c);
        charcterIconMap.put('d', R.drawable.d);
        charcterIconMap.put('e', R.drawable.e);
        charcterIconMap.put('f', R.drawable.f);
        charcterIconMap.put('g', R.drawable.g);
        charcterIconMap.put('h', R.drawable.h);
        charcterIconMap.put('i', R.drawable.i);
        charcterIconMap.put('j', R.drawable.j);
        charcterIconMap.put('k', R.drawable.k);
        charcterIconMap.put('l', R.drawable.l);
        charcterIconMap.put('m', R.drawable.m);
        charcterIconMap.put('n', R.drawable.n);
        charcterIconMap.put('o', R.drawable.o);
        charcterIconMap.put('p', R.drawable.p);
        charcterIconMap.put('q', R.drawable.q);
        charcterIconMap.put('r', R.drawable.r);
        charcterIconMap.put('s', R.drawable.s);
        charcterIconMap.put('t', R.drawable.t);
        charcterIconMap.put('u', R.drawable.u);
        charcterIconMap.put('v', R.drawable.v);
        charcterIconMap.put('w', R.drawable.w);
        charcterIconMap.put('x', R.drawable.x);
        charcterIconMap.put('y', R.drawable.y);
        charcterIconMap.put('z', R.drawable.z);
    }

    public static PhotoManager getInst() {
        return INST;
    }
    
    public void clearAllCache(){
        mPhotoCache.evictAll();
    }

    /**
     * 初始化图片中心
     */
    private void initCache() {
        // Maximum heap size available to this process.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = maxMemory / USE_DIVIDE;
        // The budget is in bytes of heap, but each entry weighs the same amount, the area of a
        // 44dp square in pixels, whatever the bitmap's real size. If 44dp is 132px, one entry
        // weighs 17424, and a 256 MB heap gives 33554432 / 17424, about 1925 entries.
        mPhotoCache = new LruCache<String, WeakReference<Bitmap>>(cacheSize) {
            @Override
            protected int sizeOf(String key, WeakReference<Bitmap> value) {
                return DensityUtil.dpToPx(mContext, 44.0F) * DensityUtil.dpToPx(mContext, 44.0F);
            }
        };
    }

    private WeakReference<Bitmap> getPhotoFromCache(String key) {
        return mPhotoCache.get(key);
    }

    /**
     * 获取联系人照片
     */
    public Bitmap getInfoPhoto(String phone) {
        boolean load = true;
        Bitmap bitmap = null;
        // A null reference means the key was never cached or was evicted; a reference whose get()
        // returns null means the bitmap was collected.
        WeakReference<Bitmap> wb = getPhotoFromCache(phone);
        if (wb != null) {
            bitmap = wb.get();
            if (bitmap != null) {
                load = false;
            }
        }
        if (load) {
            ContactPhotoLoader photoload = ServiceLocator.getInstance().getService(ContactPhotoLoader.class);
            bitmap = photoload.loadPhoto(phone);
            // Only found photos are rounded and cached, so a number with no photo is looked up
            // again on every call and returns null.
            if (bitmap != null) {
                bitmap = PhotoUtils.trans2RoundNet(bitmap);
                wb = new WeakReference<Bitmap>(bitmap);
                mPhotoCache.put(phone, wb);
            }
        }
        return bitmap;
    }

    // 获得联系人照片
    public Bitmap getContactPhoto(String key) {
        // An empty or null key falls back to the default avatar, which also keeps
        // createBitmapByKey from reading the last character of an empty string.
        if (TextUtils.isEmpty(key)) {
            return getDefaultContactPhoto();
        }
        return getGeneralPhoto(key);
    }

    public Bitmap getSpamPhoto() {
        return getSpamPhotoPrivate();
    }

    public synchronized Bitmap getAvatarByNumber(String number) {
        Bitmap avatar;
        try {
            // Any exception while building the key or the photo falls back to the default avatar
            // instead of reaching the caller.
            String dashNumber = BlockList.getPhotoKey(number);
            avatar = this.getContactPhoto(dashNumber);
        } catch (Exception e) {
            avatar = this.getDefaultContactPhoto();
        }
        return avatar;
    }

    private Bitmap getGeneralPhoto(String key) {
        boolean load = true;
        Bitmap bitmap = null;
        WeakReference<Bitmap> wb = getPhotoFromCache(key);
        if (wb != null) {
            bitmap = wb.get();
            if (bitmap != null) {
                load = false;
            }
        }
        // The result is stored even when it is null; the next call then finds a cleared reference
        // and tries again.
        if (load) {
            bitmap = createBitmapByKey(key);
            wb = new WeakReference<Bitmap>(bitmap);
            mPhotoCache.put(key, wb);
        }
        return bitmap;
    }

    private Bitmap createBitmapByKey(String key) {
        Bitmap bitmap = null;
        // The three fixed keys are checked first, so they never reach the BlockList lookup or the
        // letter icons.
        if (DEFAULT_PHOTO_KEY.equals(key)) {
            bitmap = BitmapFactory.decodeResource(mResource, R.drawable.contact_default);
        } else if (CONTACT_SPAM_KEY.equals(key)) {
            bitmap = BitmapFactory.decodeResource(mResource, R.drawable.contact_spam_authroize);
        } else if (CONTACT_SPAM_KEY_UNAUTH.equals(key)) {
            bitmap = BitmapFactory.decodeResource(mResource, R.drawable.contact_spam);
        } else {
            bitmap = BlockList.getInstance().getContactImage(key);
            if (null == bitmap) {
                // No stored image: use the letter icon or draw the last character
                char endChar = key.charAt(key.length() - 1);
                // Only lowercase ASCII letters have icons. For example, a key ending in 'k' uses
                // the drawable for k, while one ending in '7' or 'K' gets a photo drawn from that
                // character.
                if (endChar >= 'a' && endChar <= 'z') {
                    bitmap = getCharKeyImg(endChar);
                }
                if (null == bitmap) {
                    bitmap = PhotoUtils.drawNamePhoto(String.valueOf(endChar));
                }
            } else {
                // Stored images are rounded here, while letter icons and drawn photos are returned
                // as they are.
                bitmap = PhotoUtils.trans2Round(bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap getCharKeyImg(char c) {
        // The map is built on first use, so photos that never need a letter icon never create it.
        if (charcterIconMap == null) {
            this.initCharContactImg();
        }
        Integer value = charcterIconMap.get(c);
        // A missing entry or a zero id gives null, which makes the caller draw the character.
        if (value != null && value.intValue() != 0) {
            return BitmapFactory.decodeResource(mResource, value.intValue());
        } else {
            return null;
        }
    }

    private Bitmap getSpamPhotoPrivate() {
        // When DefaultSmsHelper reports no authorization the contact_spam drawable is used;
        // otherwise it is contact_spam_authroize, each cached under its own key.
        return DefaultSmsHelper.isUnauthorized() ?
            getGeneralPhoto(CONTACT_SPAM_KEY_UNAUTH) : getGeneralPhoto(CONTACT_SPAM_KEY);
    }

    private Bitmap getDefaultContactPhoto() {
        return getGeneralPhoto(DEFAULT_PHOTO_KEY);
    }
}
