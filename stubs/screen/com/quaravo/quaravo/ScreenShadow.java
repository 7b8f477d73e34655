// Stand-in for the phone's screen under Robolectric, whose own SurfaceView never creates its
// surface and whose holder locks no canvas: this holder locks a canvas over one display-size
// bitmap, and the view creates its surface when it is attached to the window.
package com.quaravo.quaravo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowView {
	/** What the screen shows. */
	public static Bitmap screen;

	private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
	private final Rect frame = new Rect();

	private final SurfaceHolder holder = new SurfaceHolder() {
		@Override public void addCallback(SurfaceHolder.Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(SurfaceHolder.Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Surface getSurface() { return null; }
		@Override public Rect getSurfaceFrame() { return frame; }

		@Override public Canvas lockCanvas() { return lockCanvas(null); }

		@Override public Canvas lockCanvas(Rect dirty) {
			Canvas canvas = new Canvas(screen);
			if (dirty != null) canvas.clipRect(dirty);
			return canvas;
		}

		// Posts nothing, since drawing already went into screen; a real holder shows the canvas
		// only here.
		@Override public void unlockCanvasAndPost(Canvas canvas) {}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		int width = MainActivity.width, height = MainActivity.height;
		if (screen == null || screen.getWidth() != width || screen.getHeight() != height)
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.set(0, 0, width, height);
		// Only surfaceCreated is called; a real SurfaceView follows it with surfaceChanged at
		// least once.
		for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) callback.surfaceCreated(holder);
	}
}
