package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the preview of an android.hardware.Camera. Each frame goes to the PreviewCallback and each
 * focus result to the AutoFocusCallback, which frg_barcode_scanner uses to scan and to focus again.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) return;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			clsGlobal.Log("CameraPreview : " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The fragment releases the camera.
	}

	/**
	 * The preview is restarted for the new surface size, with the callbacks set again.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) return;
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			clsGlobal.Log("CameraPreview : " + e.getMessage());
		}
	}
}
