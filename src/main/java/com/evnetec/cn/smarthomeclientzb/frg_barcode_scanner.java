/*
 * Scans a barcode from the camera preview with the ZBar ImageScanner and passes the first result
 * back to the screen that opened it. Each preview frame goes to the scanner. On a hit the preview
 * stops, the text is cut at a tab, and GoBack hands it on under a key chosen by the caller.
 * Autofocus repeats every second while previewing is true, and releaseCamera frees the camera when
 * the view is destroyed.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class frg_barcode_scanner extends clsMyFragment{
	ImageScanner scanner;
	 
	private Handler autoFocusHandler;

	TextView scanText;
	Button scanButton;

	private Camera mCamera;
	private CameraPreview mPreview;
	private boolean barcodeScanned = false;
	private boolean previewing = true;
	
	@Override
	public void onDestroyView(){
		releaseCamera();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		final View Parent = clsGlobal.Inflate(R.layout.frg_barcode_scanner, container, false);
		
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		

		/* Instance barcode scanner */
		scanner = new ImageScanner();
        // X and Y density
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);

		mPreview = new CameraPreview(clsGlobal.actMain, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout)Parent.findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = (TextView)Parent.findViewById(R.id.scanText);

		scanButton = (Button)Parent.findViewById(R.id.ScanButton);

		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button only restarts scanning after a hit; while a scan is running it does
				// nothing.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});
		
		return Parent;
	}
	
	@Override
	public void onPause() {
		super.onPause();
    }
	
	/**
	 * Returns null when Camera.open throws, since the exception is caught and dropped.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open();
		}
		catch (Exception e){
			
		}
		return c;
	}
	
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// The preview callback is cleared before release so no frame reaches the scanner once
			// the camera is freed.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Checking previewing ends the refocus loop once a scan has stopped the preview or the
			// camera has been released.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};
	
	String ResultScan = "";
	
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

	        int result = scanner.scanImage(barcode);

	        // Any non-zero result stops the callback and preview before the symbols are read, so
	        // no further frame is scanned.
	        if (result != 0) {
	            previewing = false;
	            mCamera.setPreviewCallback(null);
	            mCamera.stopPreview();

	            SymbolSet syms = scanner.getResults();
	            for (Symbol sym : syms) {
					ResultScan = sym.getData();
					// The text is cut only when the tab sits past position 0, so "ABC\tXYZ"
					// becomes "ABC", while a leading tab leaves the text whole.
					if(ResultScan.indexOf("\t") > 0){
						ResultScan = ResultScan.substring(0,ResultScan.indexOf("\t"));						
					}
					barcodeScanned = true;
					GoBack();
					// Only the first symbol is used.
					break;
	            }
	        }
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	@Override
	public void OnActionBarBack(){
		GoBack();
	}

	void GoBack(){
		// The caller is recognised by the "frg_setting_add_device" key: that screen gets the code
		// as "ResultScan", and any other case goes to frg_menu_device with it as "CameraUid".
		if(bunArgs.containsKey("frg_setting_add_device")){
			clsMyFragment f = new frg_setting_add_device();
			// The incoming arguments are copied and marked with "frg_barcode_scanner" so the next
			// screen can tell it came from the scanner; an empty result adds no result key.
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("frg_barcode_scanner", true);
			if(!ResultScan.equals(""))f.bunArgs.putString("ResultScan", ResultScan);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}else {
			clsMyFragment f = new frg_menu_device();
			f.bunArgs = new Bundle(bunArgs);
			f.bunArgs.putBoolean("frg_barcode_scanner", true);
			if(!ResultScan.equals(""))f.bunArgs.putString("CameraUid", ResultScan);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
		}
	}
}
