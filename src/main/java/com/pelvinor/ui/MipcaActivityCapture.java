/*
 * Opens the camera in onResume and releases it in onPause, and starts the preview once both the
 * camera and the preview surface exist; hasSurface lets either one arrive first. Each preview
 * frame is decoded by ZXing from its luminance data, and frames without a code are skipped. The
 * first decoded text closes the camera and beeps. A link then opens in SecondLevelPageActivity,
 * and any other text is shown in a toast. After that the screen finishes.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.android.pelvinor36.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvinor.ui.home.SecondLevelPageActivity;

/**
 * 扫一扫：用相机预览帧解码二维码/条码，扫到后响一声；链接在二级页面打开，其他文字用 Toast 显示，然后关闭。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView preview_view;
	private View viewfinder_view;
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it tells onResume whether to start
	 * the preview now or wait for the callback.
	 */
	private boolean hasSurface;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		viewfinder_view = findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 预览帧回调先挂上，画面就绪后开始预览
		camera.setPreviewCallback(this);
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			startPreview(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			// If the surface never arrived, the callback added in onResume is removed so it cannot
			// fire after the pause.
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			return;
		}
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera != null) {
			// The frame callback is cleared before stopping and releasing, and camera is nulled so
			// later calls see it closed.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// camera is null after closeCamera, so frames that arrive later are dropped.
		if (camera == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the decode area: offset 0,0, full width and height, no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有码，继续扫描
			return;
		} finally {
			// reset runs after every attempt, whether it decoded or not, so no state carries over
			// to the next frame.
			reader.reset();
		}
		handleDecode(result.getText());
	}

	private void handleDecode(String text) {
		closeCamera();
		playBeep();
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, SecondLevelPageActivity.class);
			intent.putExtra("Second_Level_Url", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private void playBeep() {
		MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.beep);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each player releases itself when its beep ends.
				mp.release();
			}
		});
		player.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
