/*
 * GL renderer that drives an EditableImageBufferView through that class's static calls: step on
 * every frame and setup on every surface change. Surface creation, only while the view is not
 * retained, stores GL_MAX_TEXTURE_SIZE on the view and calls initBitmap with the NPOT probe. An
 * OutOfMemoryError is reported and an alert posted to the UI thread; any other exception is
 * reported and finishes the activity.
 */
package com.rentezo.vps.views;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.rentezo.vps.CrashReporter;
import com.rentezo.vps.activities.DefaultActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class BufferSurfaceRenderer implements GLSurfaceView.Renderer
{
	final EditableImageBufferView view;

	BufferSurfaceRenderer( EditableImageBufferView bufferView, BufferVisibilityTask bufferVisibilityTask) {

		view = bufferView;
	}

	public void onDrawFrame(GL10 gl) {

		EditableImageBufferView.step();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

		EditableImageBufferView.setup(
				(DefaultActivity) view.getContext(), 
				width, height,
				view.getContext().getResources().getConfiguration().orientation,
				view.mRetained ? 1 : 0,
						view.mAppIsLite ? 1 : 0);
        
		// Set after setup, so the first surface passes retained 0 and later surface recreations
		// skip the bitmap load.
		view.mRetained = true;
	}


	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		try {
			if (!view.mRetained) {

				int[] maxSize = new int[1];

				gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                
				view.mTextureMaxSize = maxSize[0];
				
				try {

					view.initBitmap(EditableImageBufferView.isNpotExt(gl));

				}catch (OutOfMemoryError e) {
					CrashReporter.report(e);

					final DefaultActivity activity = (DefaultActivity) view.getContext();

					activity.runOnUiThread(new BufferOutOfMemoryTask(this, activity));
				}
			}
		} catch (Exception e) {
			CrashReporter.report(e);

			((Activity) view.getContext()).finish();
		}
	}
}
