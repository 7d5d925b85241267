/*
 * GL renderer for EditableImageView that calls native step with the view's bitmap on each frame
 * and native setup on each surface change. Surface creation, only while the view is not retained,
 * records the max texture size and loads the bitmap through initBitmap. An OutOfMemoryError is
 * reported and an alert posted to the UI thread; any other exception is reported and finishes the
 * activity.
 */
package com.rentezo.vps.views;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.rentezo.vps.CrashReporter;
import com.rentezo.vps.activities.DefaultActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ViewSurfaceRenderer implements GLSurfaceView.Renderer
{
	final EditableImageView view;

	ViewSurfaceRenderer( EditableImageView editableImageView, ButtonVisibilityTask buttonVisibilityTask) {

		view = editableImageView;
	}

	public void onDrawFrame(GL10 gl) {
		
		EditableImageView.step(view.mBitmap);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		EditableImageView.setup(
				(DefaultActivity) view.getContext(), 
				width, height,
				view.getContext().getResources().getConfiguration().orientation,
				view.mRetained ? 1 : 0 ,
						view.mAppIsLite ? 1: 0);

		// Set after setup, so the first surface passes retained 0 and later recreations skip the
		// load.
		view.mRetained = true;
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        
        try {
            if (!view.mRetained) {
                
                int[] maxSize = new int[1];
                
                gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                
                // Must be set before initBitmap, whose getPow clamps each texture side to this
                // value.
                view.mTextureMaxSize = maxSize[0];
                
                try {
                    view.initBitmap(EditableImageView.isNpotExt(gl));
                    
                }catch (OutOfMemoryError e) {
                    CrashReporter.report(e);
                    
                    final DefaultActivity activity = (DefaultActivity) view.getContext();
                    
                    activity.runOnUiThread(new ViewOutOfMemoryTask(this, activity));
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            
            ((Activity) view.getContext()).finish();
        }
    }
}
