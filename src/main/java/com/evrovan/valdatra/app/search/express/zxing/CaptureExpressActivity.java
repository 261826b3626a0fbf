/*
 * Scans CODE_128 barcodes from the camera and returns the decoded text to the caller. The camera
 * opens only once the activity is resumed and the preview surface exists. onResume opens it
 * directly if the surface is already there; otherwise it registers for surface callbacks and
 * surfaceCreated opens it. onPause stops the decode handler and closes the camera. handleDecode
 * receives a decoded Result, beeps and vibrates, sets RESULT_OK with a "result" extra when the
 * text is non-empty, and finishes.
 */
package com.evrovan.valdatra.app.search.express.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.zxing.camera.CameraManager;
import com.evrovan.valdatra.app.search.express.zxing.decoding.CaptureActivityHandler;
import com.evrovan.valdatra.app.search.express.zxing.decoding.InactivityTimer;
import com.evrovan.valdatra.app.search.express.zxing.view.ViewfinderView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

import java.io.IOException;
import java.util.Vector;

public class CaptureExpressActivity extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	
	private ValdatraActionBar actionBar;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_express_zxing_camera);
		// Must run before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		decodeFormats = new Vector<BarcodeFormat>();
		// Only CODE_128 is handed to the decode handler.
		decodeFormats.add(BarcodeFormat.CODE_128);
		
		initActionBar();
	}
	
	private void initActionBar() {
        actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        actionBar.bindActivity(null, this);
        actionBar.hideMoreButton();
        // Gives a translucent black bar over the preview.
        actionBar.setBackgroundDIYColor(Color.parseColor("#B2000000"));
    }

	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface outlives pause and resume, so a returning activity can open the camera at
		// once.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera preview surfaces on older Android releases.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes skip it.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is always enabled, whatever the ringer mode.
		vibrate = true;
	}

	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quit();
			// Nulling the handler makes the next initCamera create a fresh one.
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = result.getText();
		// An empty text shows a failure toast and sets no result, so the caller gets the default
		// RESULT_CANCELED.
		if (resultString.equals("")) {
			Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		}
		// The activity closes after every decode, successful or not.
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while paused or after a failed camera open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is built once and reused; it is skipped entirely when beeping is off.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = this.getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				beepPlayer.setVolume(0.10f, 0.10f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is dropped, so playBeepAndVibrate plays no sound.
				beepPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start replay the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

}
