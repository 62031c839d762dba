/*
 * Holds the camera for exactly as long as its surface exists. It opens the camera on creation,
 * records the preview size and format and starts the preview when the surface changes, and stops
 * and releases it on destruction.
 */
package com.solralix.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview while its surface exists; the recorder reads the preview format and
 * size from it.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private int mPreviewFormat;

	public Preview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public int getPreviewFormat() {
		return mPreviewFormat;
	}

	public Camera.Size getmPreviewSize() {
		return mPreviewSize;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// Open failures are not caught here. A failure to attach the surface releases the
			// camera, and the null field then makes the later callbacks do nothing.
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Until this runs with an open camera, the size getter returns null and the format getter
		// returns 0.
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			mPreviewSize = parameters.getPreviewSize();
			mPreviewFormat = parameters.getPreviewFormat();
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
