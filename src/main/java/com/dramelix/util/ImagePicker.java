/*
 * Lets the user get an image from the camera or a gallery picker, routes it through a crop step
 * into PNG files in the app's cache folder, and keeps the outcome in static fields for a later,
 * size-limited decode. A pick starts with showPickMenu or startPickWithSize, which clear the cache
 * folder and reset the shared URIs. The host activity must then forward every onActivityResult to
 * handleActivityResult, where request codes 0 (gallery), 1 (camera) and 2 (crop) move data between
 * the file and URI fields. A true result means finishGetting has stored a bitmap or URI, which
 * getPickedBitmap then decodes, sampling it down and reusing old bitmaps. All state is static, so
 * only one pick can be in progress at a time.
 */
package com.dramelix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 获取图片工具类
 */
public class ImagePicker {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    public static String tag = "ImageGetter";

    // 可复用的旧图片
    private static HashSet<SoftReference<Bitmap>> bitmapPool;

    /**
     * Source image for the crop step and the result for gallery picks; it starts as the
     * camera/gallery output file and is replaced by a returned or copied URI.
     */
    private static Uri cameraUri = null;
    /**
     * Output file for the crop activity; clearCache nulls it, so a crop only starts after a branch
     * below has created a new crop file.
     */
    private static Uri cropUri = null;

    /**
     * Files created empty before an external activity is launched; comparing their lastModified
     * with the times below shows whether that activity wrote into them.
     */
    private static File cameraFile = null;
    private static File cropFile = null;

    /**
     * lastModified snapshots taken right after each file is created, e.g. 1000 at creation and
     * 5000 after the camera writes, so 5000 > 1000 counts as written.
     */
    private static long cameraFileTime = 0l;
    private static long cropFileTime = 0l;

    /**
     * lastBitmap is the bitmap last handed out by getPickedBitmap; pickedBitmap/pickedUri hold the
     * newest result, and finishGetting leaves at most one of them non-null.
     */
    private static Bitmap lastBitmap = null;
    private static Bitmap pickedBitmap = null;
    private static Uri pickedUri = null;

    /**
     * Sent as outputX/outputY to the gallery and crop intents; only startPickWithSize changes
     * them, so a size set there also applies to later showPickMenu picks.
     */
    private static int outputWidth = 200;
    private static int outputHeight = 200;

    /**
     * Persists only the picked result; the in-progress URIs and files are not written to the
     * bundle.
     */
    public static void saveState(Bundle bundle) {
        bundle.putParcelable("SavedKey_PicBitmap", pickedBitmap);
        bundle.putParcelable("SavedKey_PicUri", pickedUri);
    }

    /**
     * Reads the same keys saveState writes, overwriting any current result.
     */
    public static void restoreState(Bundle bundle) {
        pickedBitmap = (Bitmap) bundle.getParcelable("SavedKey_PicBitmap");
        pickedUri = (Uri) bundle.getParcelable("SavedKey_PicUri");
    }

    /**
     * Before Honeycomb, bitmaps are recycled explicitly; on later versions the references are only
     * dropped. bitmapPool is not cleared here.
     */
    public static void release() {
        if (!isHoneycombOrLater()) {
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
                pickedBitmap.recycle();
            }
        }
        lastBitmap = null;
        pickedBitmap = null;
        pickedUri = null;
    }

    /**
     * Clears the previous pick's cache files and URIs before the menu offers the two sources; the
     * output size stays as last set.
     */
    public static void showPickMenu(final Activity activity, String title,
            View parent) {
        clearCache(activity);
        showPopupMenu(activity, title, parent);
    }

    /**
     * Builds a full-screen popup below the status bar with a translucent backdrop and two buttons,
     * camera and gallery; the other menu items and dividers are hidden.
     */
    private static void showPopupMenu(final Activity activity, String title,
            View parent) {
        // -----------------------------------------------------------------------
        // 弹出菜单PopupWindow
        // -----------------------------------------------------------------------
        // 获得状态栏高度
        int statusHeight = ViewUtils.getStatusBarHeight(activity);

        // 获得屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

        // 绑定控件
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.tongming_popmenu, null);

        // 页面尺寸
        View popupMainContent = popupView
                .findViewById(R.id.popmenu_maincontent);
        // The content panel takes two thirds of the screen width, e.g. 1080 px gives 723 px.
        popupMainContent.getLayoutParams().width = (int) (dm.widthPixels * 0.67f);

        TextView popmenuTitle = (TextView) popupView
                .findViewById(R.id.popmenu_title);
        popmenuTitle.setText(title);

        Button itemTake = (Button) popupView.findViewById(R.id.popmenu_item01);
        itemTake.setText("拍照");

        Button itemChoose = (Button) popupView.findViewById(R.id.popmenu_item02);
        itemChoose.setText("选取本地图片");

        View popmenuItem03 = popupView.findViewById(R.id.popmenu_item03);
        View popmenuView02 = popupView.findViewById(R.id.popmenu_view02);
        View popmenuView03 = popupView.findViewById(R.id.popmenu_view03);
        popmenuItem03.setVisibility(View.GONE);
        popmenuView02.setVisibility(View.GONE);
        popmenuView03.setVisibility(View.GONE);

        View popmenuItem04 = popupView.findViewById(R.id.popmenu_item04);
        popmenuItem04.setVisibility(View.GONE);

        // Replaces the title passed in, so the menu always shows this fixed label.
        popmenuTitle.setText("添加到联系人");

        final PopupWindow m_busiMenu = new PopupWindow();

        // 设置内容
        m_busiMenu.setContentView(popupView);
        // 设置宽高
        m_busiMenu.setWidth(dm.widthPixels);
        // Height excludes the status bar, and the popup is shown at y = statusHeight, so it covers
        // exactly the area below the bar.
        m_busiMenu.setHeight(dm.heightPixels - statusHeight);
        // 设置点击菜单以外其他地方以弹出窗口消失
        m_busiMenu.setFocusable(true);
        m_busiMenu.setTouchable(true);
        m_busiMenu.setOutsideTouchable(true);
        // 设置背景
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        // Alpha 51 of 255 gives a black backdrop at about 20% opacity.
        colorDrawable.setAlpha(51);
        m_busiMenu.setBackgroundDrawable(colorDrawable);
        // 设置动画效果
        m_busiMenu.setAnimationStyle(R.style.chatlist_popmenu_animation);

        // 呼出小窗口
        m_busiMenu.showAtLocation(parent, Gravity.NO_GRAVITY, 0, statusHeight);

        // 设置点击监听

        popupView.setOnClickListener(new OnClickListener() {
            // Tapping the backdrop (the root view outside the buttons) closes the menu.
            @Override
            public void onClick(View v) {
                m_busiMenu.dismiss();
            }
        });
        itemTake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button launches its activity first, then closes the menu.
                startCamera(activity);
                m_busiMenu.dismiss();
            }
        });
        itemChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery(activity);
                m_busiMenu.dismiss();
            }
        });
    }

    /**
     * Skips the menu and goes straight to the gallery with the given crop size; the size stays in
     * effect for later picks.
     */
    public static void startPickWithSize(Activity activity, int width,
            int height) {
        clearCache(activity);
        outputWidth = width;
        outputHeight = height;
        pickFromGallery(activity);
    }

    /**
     * Deletes only the direct files of the cache folder, ensures the reuse pool exists on
     * Honeycomb and later, and nulls both URIs so stale values from an earlier pick cannot feed a
     * crop.
     */
    private static void clearCache(final Context context) {
        File cacheDir = getCacheDir(context);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        if (isHoneycombOrLater()) {
            if (bitmapPool == null) {
                bitmapPool = new HashSet<SoftReference<Bitmap>>();
            }
        }
        cameraUri = null;
        cropUri = null;
    }

    /**
     * Creates an empty target file and records its timestamp before launching, so case 1 of
     * handleActivityResult can tell whether the camera wrote to it. Nothing is launched when the
     * file can't be created or no camera app resolves.
     */
    private static void startCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = newCacheFile(activity);
        if (cameraFile == null) {
            return;
        }
        cameraFileTime = cameraFile.lastModified();
        cameraUri = Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (activity.getPackageManager().queryIntentActivities(intent, 0)
                .size() > 0) {
            // Request code 1 is handled by the camera case in handleActivityResult.
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Asks the picker to crop to outputWidth x outputHeight and write a PNG into a new cache file
     * rather than returning data; the result comes back as request code 0.
     */
    private static void pickFromGallery(Activity activity) {
        Logger2.info(tag, "pickPictureFromGallery(...)");
        cameraFile = newCacheFile(activity);
        if (cameraFile == null) {
            return;
        }
        cameraFileTime = cameraFile.lastModified();
        cameraUri = Uri.fromFile(cameraFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // 输出图片大小
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.putExtra("outputFormat", CompressFormat.PNG.toString()); // 输出格式
        intent.putExtra("noFaceDetection", true); // no face detection
        if (activity.getPackageManager().queryIntentActivities(intent, 0)
                .size() > 0) {
            // Request code 0 is handled by the gallery case in handleActivityResult.
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Checks for any activity that handles GET_CONTENT for images, without the crop extras the
     * real gallery intent carries.
     */
    public static boolean canPickImage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * 处理获取图片时activity返回的结果
     */
    public static boolean handleActivityResult(Activity activity,
            int requestCode, int resultCode, Intent data) {
        Logger2.info(tag, String.format(
                "handleActivityResult(..., requestCode: %d, resultCode: %d, ...)",
                requestCode, resultCode));

        // Returns true only once finishGetting has stored a result; false on cancel, unknown
        // codes, missing results, and whenever a crop was just started, since that result arrives
        // later as code 2.
        if (resultCode == Activity.RESULT_CANCELED) {
            Logger2.info(tag, "resultCode: RESULT_CANCELED");
            return false;
        }

        Bundle bundle;
        Bitmap bitmap;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Gallery result. With no intent, success depends on the picker having written
            // cameraFile. A returned URI is copied into a cache file because getPickedBitmap
            // decodes pickedUri.getPath(), which needs a file path.
            case 0: {
                if (data == null) {
                    Logger2.info(tag, "data == null");
                    if (cameraFile.lastModified() > cameraFileTime) {
                        finishGetting(activity, null, cameraUri);
                        return true;
                    } else {
                        return false;
                    }
                }
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    Logger2.info(tag, "imageUri != null");
                    cameraUri = copyToCacheFile(activity, imageUri);
                    finishGetting(activity, null, cameraUri);
                    return true;
                }
                if (cameraFile.lastModified() > cameraFileTime) {
                    finishGetting(activity, null, cameraUri);
                    return true;
                }
                // Last resort: a bitmap in the "data" extra is saved to a file and sent through
                // the crop step, so this call reports false.
                bundle = data.getExtras();
                Logger2.info(tag, bundle == null ? "bundle == null"
                        : "bundle != null");
                if (bundle != null) {
                    bitmap = (Bitmap) bundle.get("data");
                    if (bitmap != null) {
                        Logger2.info(tag, bitmap == null ? "bitmap == null"
                                : "bitmap != null");

                        saveAndCrop(activity, bitmap);
                        return false;
                    }
                }
                return false;
            }
            // Camera result. Each branch that finds an image creates the crop output file, then
            // the block after the branches launches the crop with request code 2. A URI returned
            // by the camera is used as the crop input without copying.
            case 1: {
                Logger2.info(tag, "REQ_Code_Camera");
                if (data == null) {
                    if (cameraFile.lastModified() > cameraFileTime) {
                        cropFile = newCacheFile(activity);
                        cropFileTime = cropFile.lastModified();
                        cropUri = Uri.fromFile(cropFile);
                    }
                } else {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        cameraUri = imageUri;
                        cropFile = newCacheFile(activity);
                        cropFileTime = cropFile.lastModified();
                        cropUri = Uri.fromFile(cropFile);
                    } else if (cameraFile.lastModified() > cameraFileTime) {
                        cropFile = newCacheFile(activity);
                        cropFileTime = cropFile.lastModified();
                        cropUri = Uri.fromFile(cropFile);
                    } else {
                        bundle = data.getExtras();
                        Logger2.info(tag,
                                bundle == null ? "bundle == null"
                                        : "bundle != null");
                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.get("data");
                            if (bitmap != null) {
                                Logger2.info(
                                        tag,
                                        bitmap == null ? "bitmap == null"
                                                : "bitmap != null");
                                // saveBitmap itself sets cameraUri and creates the crop file, so
                                // the check below passes.
                                saveBitmap(activity, bitmap);
                            }
                        }
                    }
                }
                // If no branch found an image, cropUri is still null from clearCache, so no crop
                // starts.
                if (cameraUri != null && cropUri != null) {
                    startCrop(activity, cameraUri, cropUri, 2);
                }
                return false;
            }
            // Crop result. With no intent, the crop is assumed to have written cropUri and is
            // finished without a timestamp check.
            case 2: {
                if (data == null) {
                    finishGetting(activity, null, cropUri);
                    return true;
                }
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    cropUri = imageUri;
                    finishGetting(activity, null, cropUri);
                    return true;
                }
                if (cropFile.lastModified() > cropFileTime) {
                    finishGetting(activity, null, cropUri);
                    return true;
                }
                // A returned bitmap is stored as is, so getPickedBitmap hands it out without
                // sampling to the maximum size.
                bundle = data.getExtras();
                Logger2.info(tag, bundle == null ? "bundle == null"
                        : "bundle != null");
                if (bundle != null) {
                    bitmap = (Bitmap) bundle.get("data");
                    if (bitmap != null) {
                        Logger2.info(tag, bitmap == null ? "bitmap == null"
                                : "bitmap != null");
                        finishGetting(activity, bitmap, null);
                        return true;
                    }
                }
                return false;
            }
            default:
                return false;
            }
        }
        return false;
    }

    /**
     * Streams the content into a new cache file in 1 KB chunks and returns its file URI. I/O
     * errors are swallowed, so the returned file may be empty or partial; decoding it later then
     * fails and getPickedBitmap shows a toast.
     */
    private static Uri copyToCacheFile(Context activity, Uri uri) {
        InputStream is = null;
        FileOutputStream fos = null;
        File file = newCacheFile(activity);
        try {
            is = activity.getContentResolver().openInputStream(uri);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            is.close();
            fos.close();
        } catch (IOException e) {
        } finally {
            // Closes the streams when an exception skipped the closes inside the try.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * 剪切图片
     */
    private static void startCrop(Activity activity, Uri inUri, Uri outUri,
            int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        // 输出图片大小
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", CompressFormat.PNG.toString()); // 输出格式
        intent.putExtra("noFaceDetection", true); // no face detection
        if (activity.getPackageManager().queryIntentActivities(intent, 0)
                .size() > 0) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * saveBitmap must run first: it sets the cameraUri and cropUri that startCrop reads.
     */
    private static void saveAndCrop(Activity activity, Bitmap bitmap) {
        saveBitmap(activity, bitmap);
        startCrop(activity, cameraUri, cropUri, 2);
    }

    // 保存方法
    private static void saveBitmap(Context activity, Bitmap bitmap) {
        File cameraFile = newCacheFile(activity);
        try {
            FileOutputStream b = new FileOutputStream(cameraFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);// 把数据写入文件
            b.flush();
            b.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        cameraUri = Uri.fromFile(cameraFile);
        cropFile = newCacheFile(activity);
        cropFileTime = cropFile.lastModified();
        cropUri = Uri.fromFile(cropFile);
    }

    /**
     * Uses System.nanoTime as a unique name, giving files like
     * "<cache>/ImageGetter/<nanoTime>.PNG" (the enum name gives the upper-case extension).
     */
    private static File newCacheFile(Context activity) {
        String token = String.valueOf(System.nanoTime());
        return createCacheFile(activity, token);
    }

    /**
     * Returns null when the empty file can't be created or the chmod process can't be started; the
     * process is not waited on, so the permission change may finish after the file is returned.
     */
    private static File createCacheFile(Context activity, String token) {
        File file = null;
        File dir = getCacheDir(activity);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuilder filePath = new StringBuilder(dir.getPath())
                .append(File.separator).append(token).append(".")
                .append(CompressFormat.PNG.toString());
        file = new File(filePath.toString());

        // 文件不存在, 则创建文件
        boolean createSuccess = true;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                createSuccess = false;
            }
        }

        // 设置文件权限
        String[] cmdStrings = new String[] { "chmod", "600",
                file.getAbsolutePath() };
        ProcessBuilder builder = new ProcessBuilder(cmdStrings);
        try {
            builder.start();
        } catch (IOException e) {
            createSuccess = false;
        }

        // 判断是否创建成功
        if (createSuccess)
            return file;
        else
            return null;
    }

    /**
     * Picks external cache storage when it is mounted, else internal cache, then nests
     * <packageName>/ImageGetter under it.
     */
    private static File getCacheDir(Context activity) {
        File baseDir = isExternalStorageMounted() ? new File(
                activity.getExternalCacheDir(),
                activity.getPackageName()) : new File(activity.getCacheDir(),
                activity.getPackageName());
        return new File(baseDir, "ImageGetter");
    }

    /**
     * 处理选取的图片
     * 
     * @param bitmap
     * @param imageUri
     */
    public static void finishGetting(Context context, Bitmap bitmap,
            Uri imageUri) {
        Logger2.info(tag, "finishGetting(...)");
        Logger2.info(tag, imageUri == null ? "imageUri == null" : imageUri
                .getPath());
        if (bitmap != null) {
            pickedBitmap = bitmap;
            pickedUri = null;
        } else if (imageUri != null) {
            pickedBitmap = null;
            pickedUri = imageUri;
        } else {
            pickedBitmap = null;
            pickedUri = null;
            Toast.makeText(context, "系统资源暂不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户选取的图片
     * 
     * @param maxWidth
     *            显示图片最大宽度（像素）
     * @param maxHeight
     *            显示图片最大高度（像素）
     */
    public static Bitmap getPickedBitmap(Context context, int maxWidth,
            int maxHeight) {
        if (pickedBitmap == null && pickedUri != null) {
            Bitmap tempPic = decodeSampledBitmap(pickedUri.getPath(),
                    maxWidth, maxHeight);
            Logger2.info(tag,
                    tempPic == null ? "tempPic == null" : "tempPic != null");
            if (tempPic == null) {
                Toast.makeText(context, "系统资源暂不可用", Toast.LENGTH_SHORT).show();
            } else {
                pickedBitmap = tempPic;
            }
        }
        if (pickedBitmap != null) {
            if (lastBitmap != null && lastBitmap != pickedBitmap) {
                if (isHoneycombOrLater()) {
                    if (bitmapPool == null) {
                        bitmapPool = new HashSet<SoftReference<Bitmap>>();
                    }
                    // 旧图片留作复用
                    bitmapPool.add(new SoftReference<Bitmap>(lastBitmap));
                } else {
                    lastBitmap.recycle();
                }
            }
            lastBitmap = pickedBitmap;
        } else {
            pickedBitmap = lastBitmap;
        }
        return pickedBitmap;
    }

    /**
     * 按最大宽高采样解码图片
     * 
     * @param path
     *            文件储存位置
     * @param maxWidth
     *            显示图片最大宽度（像素）
     * @param maxHeight
     *            显示图片最大高度（像素）
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth,
            int maxHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth,
                maxHeight);
        if (isHoneycombOrLater()) {
            setReusableBitmap(options);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 计算图片缩放的最大采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // The local named width holds outHeight and height holds outWidth; each is still
            // compared with the matching maximum.
            int width = options.outHeight;
            int height = options.outWidth;
            if (width > maxHeight || height > maxWidth) {
                int halfHeight = width / 2;
                int halfWidth = height / 2;
                while ((halfHeight / sampleSize) > maxHeight
                        && (halfWidth / sampleSize) > maxWidth) {
                    sampleSize *= 2;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Marks the decode as mutable, which bitmaps need for later reuse as inBitmap, and attaches a
     * pooled bitmap if one fits.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setReusableBitmap(Options options) {
        options.inMutable = true;
        Bitmap inBitmap = findReusableBitmap(options);
        if (inBitmap != null) {
            options.inBitmap = inBitmap;
        }
    }

    /**
     * Walks the pool, dropping entries that were garbage-collected or are immutable, and removes
     * and returns the first that fits. Resetting bitmap at the end of each pass makes it return
     * null when none fits.
     */
    private static Bitmap findReusableBitmap(Options options) {
        if (bitmapPool == null || bitmapPool.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        Iterator<SoftReference<Bitmap>> iterator = bitmapPool.iterator();
        while (iterator.hasNext()) {
            bitmap = iterator.next().get();
            if (bitmap != null && bitmap.isMutable()) {
                if (canReuse(bitmap, options)) {
                    iterator.remove();
                    break;
                }
            } else {
                iterator.remove();
            }
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * From KitKat on, the sampled size must fit the candidate's allocation, e.g. 4000x3000 at
     * sample size 2 gives 2000x1500x4 = 12,000,000 bytes for ARGB_8888. Earlier versions need
     * identical dimensions and no sampling.
     */
    private static boolean canReuse(Bitmap bitmap, Options options) {
        boolean b = true;
        if (isKitKatOrLater()) {
            int width = options.outWidth / options.inSampleSize;
            int height = options.outHeight / options.inSampleSize;
            int reuseSize = width * height * bytesPerPixel(bitmap.getConfig());
            if (reuseSize > getBitmapSize(bitmap)) {
                b = false;
            }
        } else if (bitmap.getWidth() != options.outWidth
                || bitmap.getHeight() != options.outHeight
                || options.inSampleSize != 1) {
            b = false;
        }
        return b;
    }

    /**
     * Only called on the KitKat-and-later branch of canReuse.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    /**
     * ARGB_8888 counts 4 bytes, RGB_565 and ARGB_4444 count 2, and any other config, including
     * null, counts 1.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        int bytes = 2;
        if (config == Bitmap.Config.ARGB_8888) {
            bytes = 4;
        } else if (config == Bitmap.Config.RGB_565
                || config == Bitmap.Config.ARGB_4444) {
            bytes = 2;
        } else {
            bytes = 1;
        }
        return bytes;
    }

    private static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isKitKatOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /**
     * Decides between external and internal cache storage in getCacheDir.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

}
