package com.evrovan.valdatra.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class BitmapUtil {
	public static Bitmap cropCircle(Bitmap bitmap, int edge) {
		if(edge < 0){
			edge = 0;
		}
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final int size = Math.min(height, width);
        Canvas canvas = new Canvas(outputBitmap);
 
        final Paint paint = new Paint();
        final Rect rect = new Rect(edge, edge, size - edge, size - edge);
        final RectF rectF = new RectF(rect);
        final float roundPx = size;
 
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
 
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outputBitmap;
	}
	
	public static Bitmap cropCircle(Bitmap bitmap) {
		return cropCircle(bitmap, 0);
	}
	
	public static Bitmap blurBitmap(Bitmap bitmap){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			Context context = ServiceLocator.getInstance().getContext();
			Bitmap targetBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
			RenderScript rs = RenderScript.create(context);

	        // Create an Intrinsic Blur Script using the Renderscript
			// 创建脚本。
	        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

			// Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
			// 创建数据区域。
	        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
	        Allocation allOut = Allocation.createFromBitmap(rs, targetBitmap);
			
			// Set the radius of the Blur
			//radius out of 0 to 25
			// 设置参数。
	        blurScript.setRadius(5f);

			// Perform the Renderscript
			// 设置输入。
	        blurScript.setInput(allIn);
			// 开始计算。
	        blurScript.forEach(allOut);

			// Copy the final bitmap created by the out Allocation to the outBitmap
			// 把计算结果转回图像。
	        allOut.copyTo(targetBitmap);
			
			// After finishing everything, we destroy the Renderscript.
			// 通知GPU/CPU资源收回。
	        rs.destroy();
	        
	        return targetBitmap;
	        
		}
		
		return bitmap;
	}

}
