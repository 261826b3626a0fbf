/*
 * Decodes a FrameSequence into two reusable ARGB_8888 bitmaps: the current frame returned by
 * getCurrentFrame and a spare filled ahead by getNext or getPre. getCurrentFrame swaps the two
 * once the current one has been shown. getNext decodes only when the spare is missing or already
 * shown, so each decoded frame is displayed before being overwritten. The isDestroy and isDecoding
 * flags stop decoding after release and during another decode. free releases both bitmaps, the
 * native state, the sequence and the input stream.
 */
package com.lormetec.apt.service.imageloader.support;

import android.graphics.Bitmap;

import com.doutu.bitmap.support.FrameSequence;
import com.lormetec.util.DeviceCompat;
import com.lormetec.util.Logger2;

import java.io.IOException;
import java.io.InputStream;

/**
 * WebpObject创建和Free需要是一对的
 */
public class WebpObject {

	/**
	 * If this stream is set, free closes it.
	 */
	public InputStream mInputStream;
	private static final String TAG = "WebpObject";
	private FrameSequence mFrameSequence;

	private FrameSequence.State mFrameSequenceState;
	
	private static final int DEFAULT_DELAY_MS = 100;
	private int mCurrentFrameIndex = 0;
	private Frame mCurrentFrame;
	private Frame mNextFrame;

	/**
	 * 最小时间间隔，小于该值时使用默认间隔
	 */
	private static final int MIN_DELAY_MS = 50;
	/**
	 * 释放资源标记位，
	 * 如果为true，则不继续加载下一帧
	 */
	private volatile boolean isDestroy = false;
	/**
	 * 解码标记，如果为true，则可以不执行加载下一帧的操作
	 */
	private volatile boolean isDecoding = false;

	public WebpObject(FrameSequence frame) {
		mFrameSequence = frame;
		mFrameSequenceState = mFrameSequence.createState();
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		mCurrentFrame = new Frame();
		mCurrentFrame.setBitmap(bitmap);
		// The first frame is decoded with previous index -1. Its delay is kept as returned,
		// without the minimum-delay substitution that later frames get.
		long invalidateTimesMs = mFrameSequenceState.decodeFrame(mCurrentFrameIndex, mCurrentFrame.getBitmap(), mCurrentFrameIndex - 1);
		Logger2.log(TAG, Logger2.isDebug ? ("INIT invalidateTimesMs = " + invalidateTimesMs) : "");
		mCurrentFrame.setDelay((int) invalidateTimesMs);
	}

	/**
	 * 估算占用大小：当前帧与下一帧两个Bitmap的大小
	 */
	public int getSize() {
		int bitmapSize = 0;
		// Both bitmaps share the sequence dimensions, so the estimate doubles the current one even
		// before the spare exists. Example: 100x100 ARGB_8888 is 40000 bytes, so the estimate is
		// 80000.
		int n = 2;
		if (mCurrentFrame != null) {
			bitmapSize = WebpObject.getBitmapSize(mCurrentFrame.getBitmap());
			
			Logger2.log(TAG, Logger2.isDebug ? ("bitmapsize = " + bitmapSize + ", count = " + n) : "");

			return bitmapSize * n;
		} else
			return 0;
	}

	private synchronized void getNextFrame(boolean forwardPlay){
		// A call made while a decode is running returns at once and leaves mNextFrame untouched.
		if(isDestroy || isDecoding){
			return;
		}
		isDecoding = true;
		if(mFrameSequence!=null){
			// The index wraps around: with 5 frames, forward from 4 goes to 0 and backward from 0
			// goes to 4.
			if (forwardPlay) {
				mCurrentFrameIndex ++;
				if (mCurrentFrameIndex >= mFrameSequence.getFrameCount()) {
					mCurrentFrameIndex = 0;
				}
			} else {
				mCurrentFrameIndex --;
				if (mCurrentFrameIndex < 0) {
					mCurrentFrameIndex = mFrameSequence.getFrameCount() - 1;
				}
			}
			
			if(mFrameSequenceState!=null && mFrameSequence!=null && !isDestroy){
				if (mNextFrame == null) {
					mNextFrame = new Frame();
					Bitmap bitmap = Bitmap.createBitmap(mFrameSequence.getWidth(), mFrameSequence.getHeight(), Bitmap.Config.ARGB_8888);
					mNextFrame.setBitmap(bitmap);
				}

				try {
					// Forward play passes the index minus two, so decoding index 3 passes 1.
					// Backward play always passes -1.
					int preFrame = forwardPlay ? mCurrentFrameIndex - 2 : -1;
					Logger2.log(TAG, Logger2.isDebug ? ("mCurrentFrameIndex = " + mCurrentFrameIndex + ", previousIndex = " + preFrame) : "");
					long invalidateTimesMs = mFrameSequenceState.decodeFrame(mCurrentFrameIndex, mNextFrame.getBitmap(), preFrame);
					// Delays under 50 ms, including 0, become 100 ms. For example, 20 becomes 100
					// while 60 stays 60.
					if(invalidateTimesMs >= MIN_DELAY_MS){
						mNextFrame.setDelay((int) invalidateTimesMs);
					} else{
						mNextFrame.setDelay(DEFAULT_DELAY_MS);
					}
				
					// Marking the frame as not shown lets getCurrentFrame swap it in and stops
					// getNext from decoding over it.
					mNextFrame.setHasDisplayed(false);
				} catch(Exception e){
				}
				
				// Clearing the flag lets the next request decode.
				isDecoding = false;
			}
			
		}
	}
	
	public synchronized Frame getCurrentFrame(){
		// The old current bitmap becomes the spare, which the next decode overwrites.
		if (mCurrentFrame.isHasDisplayed() && mNextFrame != null) {
			Frame temp = mCurrentFrame;
			mCurrentFrame = mNextFrame;
			mNextFrame = temp;
		}

		// A second call after this one swaps in the spare if it is ready.
		mCurrentFrame.setHasDisplayed(true);

		return mCurrentFrame;
	}

	private void freeFrame(Frame f){
		if(f!=null){
			f.free();
		}
	}

	public Frame getPre() {
		return getNext(false);
	}

	public Frame getNext() {
		return getNext(true);
	}

	public Frame getNext(boolean forwardPlay){
		// Otherwise the pending, not yet shown frame is returned again without decoding.
		if(mNextFrame == null ||  mNextFrame.isHasDisplayed() ){
			getNextFrame(forwardPlay);
		}
		return mNextFrame;
	}

	
	public static int getBitmapSize(Bitmap bitmap) {
		int allocatedSize = 0;
		if (null != bitmap) {
			// Uses the same fallback order as the drawable's size check: allocated bytes, then
			// byte count, then row bytes times height.
			if (DeviceCompat.hasAllocationByteCount()) {
				allocatedSize = bitmap.getAllocationByteCount();
			} else if (DeviceCompat.supportsByteCount()) {
				allocatedSize = bitmap.getByteCount();
			} else {
				allocatedSize = bitmap.getRowBytes() * bitmap.getHeight();
			}
		}

		return allocatedSize;
	}

	
	public int getWidth() {
		return mFrameSequence != null ? mFrameSequence.getWidth() : 0;
	}
	
	public int getHeight() {
		return mFrameSequence != null ? mFrameSequence.getHeight() : 0;
	}

	/**
	 * 释放资源
	 */
	public synchronized void free() {

		// Setting the flag first makes any later getNextFrame return at once. Because both methods
		// are synchronized, a decode already running finishes before release.
		isDestroy = true;

		freeFrame(mCurrentFrame);

		freeFrame(mNextFrame);

		if (mFrameSequenceState != null) {
			mFrameSequenceState.release();
			mFrameSequenceState = null;
		}

		// Nulling the sequence makes getWidth and getHeight return 0 afterwards.
		if (mFrameSequence != null) {
			mFrameSequence.free();
			mFrameSequence = null;
		}

		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


}
