/*
 * Stand-in for the device's GL thread, for the app hosted by Robolectric (whose GLSurfaceView never
 * gets a surface and so never runs its renderer). It gives the renderer a surface of the view's size
 * when the view is attached, then calls onDrawFrame as GLSurfaceView would: continuously, or once
 * per requestRender. Its GL10 does nothing. Named in robolectric.properties.
 */
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Proxy;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final Semaphore dirty = new Semaphore(0);
	private volatile Thread glThread;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		dirty.release();
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		dirty.release();
	}

	/**
	 * Empty, so frames keep coming while paused, unlike GLSurfaceView, whose onPause pauses its
	 * rendering thread.
	 */
	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		int width = Math.max(view.getWidth(), view.getResources().getDisplayMetrics().widthPixels);
		int height = Math.max(view.getHeight(), view.getResources().getDisplayMetrics().heightPixels);
		Thread thread = new Thread(() -> {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, width, height);
			try {
				while (glThread == Thread.currentThread()) {
					if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
						dirty.tryAcquire(20, TimeUnit.MILLISECONDS);
					else if (!dirty.tryAcquire(100, TimeUnit.MILLISECONDS))
						continue;
					if (glThread == Thread.currentThread())
						renderer.onDrawFrame(gl);
				}
			} catch (InterruptedException e) {
			}
		}, "GLThread");
		glThread = thread;
		thread.start();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		glThread = null;
	}
}
