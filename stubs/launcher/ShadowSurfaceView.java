/*
 * Stand-in for the device's surface of a SurfaceView, for the app hosted by Robolectric (whose
 * SurfaceView holder has no Surface and no Canvas, and never calls its callbacks). Its holder's
 * Surface is not valid until the view is attached; then it becomes valid and the holder calls
 * surfaceCreated and surfaceChanged with the view's size, as a device does. lockCanvas gives a
 * Canvas over a bitmap of that size, kept between frames like the surface's buffer. Named in
 * robolectric.properties.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private volatile Surface surface = new Surface();
	private Canvas canvas;
	private int width, height;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public synchronized Canvas lockCanvas() {
			if (!surface.isValid())
				return null;
			if (canvas == null)
				canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			return canvas;
		}

		// The dirty rect is ignored and the whole bitmap returned, whereas a real surface may lock
		// only that region.
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}
	};

	{
		surface.release();
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		width = Math.max(view.getWidth(), view.getResources().getDisplayMetrics().widthPixels);
		height = Math.max(view.getHeight(), view.getResources().getDisplayMetrics().heightPixels);
		surface = new Surface(new SurfaceTexture(0));
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}
}
