/*
 * GLSurfaceView that loads a photo, fits it to GL texture limits and hands it to native code for
 * editing and drawing. Construction draws text label bitmaps, passes them to native code and
 * installs a ViewSurfaceRenderer. That renderer later calls initBitmap on the GL thread once the
 * max texture size is known; initBitmap decodes or reuses the bitmap, rescales it to power-of-two
 * sides when NPOT textures fail, and calls loadBitmap. Touches go to native calls, with click and
 * double-click detection done here. onDestroy frees native state and then recycles all five bitmap
 * fields.
 */
package com.rentezo.vps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentezo.vps.PSSLibApp;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.DefaultActivity;

import javax.microedition.khronos.opengles.GL10;

public class EditableImageView extends GLSurfaceView {

    private static final boolean DEBUG = false;

    private static final String TAG = EditableImageView.class.getSimpleName();
	
	/**
	 * Written by the renderer before initBitmap; getPow caps each texture side at this value.
	 */
	protected int mTextureMaxSize;

	/**
	 * Decoded in initBitmap only when no bitmap was supplied; null for the other two constructors.
	 */
	private String mImagePath;

	/**
	 * Set by the renderer after the first setup; while true, a recreated surface does not reload
	 * the bitmap.
	 */
	boolean mRetained = false;

	/**
	 * Down position, compared with the up position to tell a click from a drag.
	 */
	private PointF mStart = new PointF();

	/**
	 * Image handed to native code; initBitmap may replace it with a scaled or ARGB_8888 copy, and
	 * the renderer passes it to step each frame.
	 */
	Bitmap mBitmap;
	
	/**
	 * Label bitmaps drawn once in init and passed to loadWatermarks; all except the app-info one
	 * are 128x32.
	 */
	private Bitmap mBitmapBefore;
	private Bitmap mBitmapAfter;
    private Bitmap mBitmapMirror;
    private Bitmap mBitmapAppInfo;

	/**
	 * Toasts are created on first use and then reshown, so repeated calls do not build new ones.
	 */
	private Toast mPopupAnimation;

	private Toast mPopupNoTouchArea;
	
	/**
	 * Passed to native setup as 1 or 0; when false, the before-and-after button visibility is
	 * updated after init and after each surface change.
	 */
	public boolean mAppIsLite;

	static {
		// Loaded when the class is first used, before any native method here can run.
		System.loadLibrary("jpegjni");
		System.loadLibrary("surgeryjni");
	}
	
    /**
     * Starts from a decoded bitmap, so initBitmap skips file decoding.
     */
    public EditableImageView(Context context, Bitmap bitmap, boolean liteApp) {

    	super(context);
    	
    	mBitmap = bitmap;
    	mAppIsLite = liteApp;

    	init(false,0,0);
    }
    
    /**
     * Starts from a file path; decoding waits for initBitmap on the GL thread.
     */
    public EditableImageView(Context context, String path, boolean liteApp) {

    	super(context);
    	
    	mImagePath = path;
    	mAppIsLite = liteApp;

    	init(false,0,0);
	}
    
    /**
     * Sets neither bitmap nor path, and mAppIsLite stays false.
     */
    public EditableImageView(Context context, boolean encapsulated, int width, int height) {
    	
    	super(context);
    	
		init(encapsulated,width,height);
	}

    /**
     * Any exception in label drawing, renderer setup or the native call is caught and shown as an
     * image-corrupted toast instead of failing construction.
     */
    private void init(boolean encapsulated, int width, int height) {
    	
    	try {
			
			int labelWidth 		= 128;
			int labelHeight 	= 32;
	    	    	
	    	Log.i(TAG, "Creating view with bitmap : "+mBitmap);
			
			mBitmapBefore 	= Bitmap.createBitmap (labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
			mBitmapAfter 	= Bitmap.createBitmap (labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
            mBitmapMirror   = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
            
            Canvas before = new Canvas(mBitmapBefore);
            Canvas after = new Canvas(mBitmapAfter);


            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(20);
            paint.setShadowLayer(1.5f, 0.5f, 0.5f, Color.YELLOW);

            // Baseline 30 in a 32-pixel-high label leaves 2 pixels below the text.
            before.drawText(getContext().getString(R.string.Before), 0, 30, paint);
            after.drawText(getContext().getString(R.string.After), 0, 30, paint);
            

            Canvas mirror = new Canvas(mBitmapMirror);
            mirror.drawText(getContext().getString(R.string.Mirror), 0, 30, paint);

            // The watermark bitmap is as wide as the title measured at size 19 plus 2 pixels, so
            // the whole title fits; baseline 20 sits inside the 32-pixel height.
            paint.setTextSize(19);
            mBitmapAppInfo = Bitmap.createBitmap((int) paint.measureText(getContext().getString(R.string.WatermarkTitle)) + 2, labelHeight, Bitmap.Config.ARGB_8888);
            Canvas appInfo = new Canvas(mBitmapAppInfo);
            appInfo.drawText(getContext().getString(R.string.WatermarkTitle), 0,  20, paint);


			setRenderer(new ViewSurfaceRenderer(this,null));
			
			loadWatermarks(mBitmapBefore,mBitmapAfter,mBitmapMirror,mBitmapAppInfo);
			
			// Only the non-lite case updates the before-and-after button, through a delayed
			// visibility task.
			if (!mAppIsLite) {
				removeBeforeAndAfterButton();
			}
			
    	} catch (Exception e) {
			Toast.makeText(getContext(), getContext().getString(R.string.ImageCorrupted), 1500).show();
		}
	}

	/**
	 * Determine if current OpenGL implementation supports NPOT textures
	 * (BitmapFactory based textures must meet GL_MAX_TEXTURE_SIZE
	 * and be pow2(w) x pow2(h)
	 *
	 * @param gl
	 * @return True/False
	 */
	public static boolean isNpotExt(GL10 gl) {
		boolean result = false;
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// The extension string alone does not decide: a 5x5 upload, not a power of two, is tried,
		// and glGetError must report no error. Without the extension, false is returned without a
		// probe.
		if (extensions.contains("GL_OES_texture_npot")) {
			Bitmap testBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, testBitmap, 0);
			result = gl.glGetError() == GL10.GL_NO_ERROR;
			if (!result) {
				Log.v(PSSLibApp.logTag, "found npot extension, but it doesn't work");
			}else{
				Log.v(PSSLibApp.logTag, "supports npot extension");
			}
			testBitmap.recycle();
		}
		return result;
	}

	/**
	 * Returns {width, height}, each side rounded up to the next power of two starting at 2, or set
	 * to mTextureMaxSize when the side is at least that large. For example, with a max of 2048,
	 * 300 gives 512 and 3000 gives 2048.
	 */
	public int[] getPow(int x, int y, boolean normalize) {
		int[] ret = new int[2];
		int power;

		// Set X
		if (x < mTextureMaxSize) {
			power = 1;
			while (true) {
				int test = (int) Math.pow(2, power);
				if (test >= x) {
					ret[0] = test;
					break;
				}
				power++;
			}
		} else {
			ret[0] = mTextureMaxSize;
		}

		// Set Y
		if (y < mTextureMaxSize) {
			power = 1;
			while (true) {
				int test = (int) Math.pow(2, power);
				if (test >= y) {
					ret[1] = test;
					break;
				}
				power++;
			}
		} else {
			ret[1] = mTextureMaxSize;
		}

		// A side at most half way from the lower power of two to its own is halved. For example,
		// 700 gives 1024 and then 512, while 800 and 1024 stay 1024.
		if (normalize) {
			int tx = ret[0];
			int ty =  ret[1];
			int half = tx/2;
			if (x > 512) {
				if ((x-half)/(float)half <= 0.5)
					tx = half;
			}
			half = ty/2;
			if (y > 512) {
				if ((y-half)/(float)half <= 0.5)
					ty = half;
			}
			ret[0] = tx;
			ret[1] = ty;
		}
		return ret;
	}

    /**
     * Called on the GL thread by the renderer; mTextureMaxSize must already be set for the
     * power-of-two path.
     */
    public void initBitmap(boolean isNpot) {
		// A supplied bitmap is used as is; the file is decoded only when there is none.
		if (mImagePath != null && mBitmap == null) {

			// load bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // just get the dimensions, do not load the actual bitmap
			BitmapFactory.decodeFile(mImagePath, options);

			// calculate sample size
			int sourceMax = Math.max(options.outWidth, options.outHeight);

			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displayMax = Math.max(display.getWidth(), display.getHeight());

			// create options for real loading
			options = new BitmapFactory.Options();
			options.inScaled = false; // do not scale bitmap depending on screen density
			options.inTempStorage= new byte[16 * 1024];
			options.inJustDecodeBounds = false; // switch back to real loading
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Integer ratio of the longer sides: a 4000-pixel image on a 1920-pixel display gets
			// sample size 2.
			if ( displayMax < sourceMax) {
				options.inSampleSize = sourceMax / displayMax;
			}

			// load bitmap
			mBitmap = BitmapFactory.decodeFile(mImagePath, options);

			Log.i(TAG,"bitmap created frompath: "+mImagePath);
		}

		// Size before any rescale, passed to loadBitmap together with the final texture size.
		int width = mBitmap.getWidth(); // real width
		int height = mBitmap.getHeight(); // real height

		// Without working NPOT textures, both sides become powers of two. For example, 1500x700
		// rounds to 2048x1024 and is then normalized to 1024x512.
		if (!isNpot) {
			int[] pow = getPow(mBitmap.getWidth(), mBitmap.getHeight(),true);

			Bitmap result;
			try {
				result = Bitmap.createScaledBitmap(mBitmap, pow[0], pow[1], true);
			} catch (OutOfMemoryError e) {
				pow[0]/=2;
				pow[1]/=2;
				Log.e(PSSLibApp.logTag,"error",e);
				Log.v(PSSLibApp.logTag,"try to load with smaller memory "+pow[0]+"x"+pow[1]);
				result = Bitmap.createScaledBitmap(mBitmap, pow[0], pow[1], true);
			}
			// The source is recycled only after the scaled copy exists, and only if it is not that copy
			// (an immutable bitmap already of that size is returned as is).
			if (result != mBitmap)
				mBitmap.recycle();
			mBitmap = result;

			Log.v(PSSLibApp.logTag,"non power of two enabled");
		}

		// convert bitmap
		if (mBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mBitmap.recycle();
			mBitmap = result;
		}

		// mBitmap keeps its reference, because the renderer passes it to step every frame and
		// onDestroy recycles it.
		loadBitmap(mBitmap, width, height, mBitmap.getWidth(), mBitmap.getHeight());
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private static float spacing(MotionEvent event) {
		
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    
	    return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Distance from the stored down point to the event's first pointer, used for the click test.
	 */
	private static float dist(PointF start, MotionEvent event) {
		
		float x = start.x - event.getX() ;
	    float y = start.y - event.getY() ;
	    
	    return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Down sets the native center and starts click timing, a one-finger move drags, and up checks
	 * for clicks before ending the native touch. Moves with several fingers are ignored. The
	 * method always returns true, so the view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	
        	mStart.set(event.getX(), event.getY());
        	mStartClick = System.currentTimeMillis();
        	setCenter(event.getX(), event.getY());

            break;
        case MotionEvent.ACTION_MOVE:
        	if (event.getPointerCount() == 1) {
            	dragFrom(event.getX(), event.getY());	
			}
            
            break;
        case MotionEvent.ACTION_UP:
        	
        	long diff = System.currentTimeMillis()-mStartClick;
        	
        	// A click moves under 20 pixels and lasts under 1000 ms; a 15-pixel, 300 ms tap
        	// counts, while a 25-pixel one does not.
        	boolean isAClick = dist(mStart, event) < 20 && diff < 1000;
        	
        	// Compared before mLastClick is updated, so the current click is measured against the
        	// previous one; under 500 ms apart is a double click.
        	if (isAClick && System.currentTimeMillis()-mLastClick < 500 ) {
        		//double click
        		doubleClick();
        	}
        	
        	if (isAClick) { 
           		mLastClick = System.currentTimeMillis();
        	}
        	
        	// Runs on every up, whether or not it was a click.
        	endTouch();
        	
            break;
    	}
		return true;
	}
	
	/**
	 * Milliseconds from System.currentTimeMillis; mLastClick starts at 0, so the first click can
	 * never be a double click.
	 */
	private long mStartClick, mLastClick;
	
	public native void doubleClick();
	
	public native void endTouch();
	
	public static native void actionBar(int width, int height);
    
    public static native void distortionsBar(int width, int height);
    
    public static native void seekbar(float progress);
	
    public static native void free();

	/**
	 * The renderer passes the retained and lite flags as 0 or 1.
	 */
	public static native void setup(DefaultActivity activity, int w, int h, int orientation, int retained, int lite);
	
	public static native void reset();
	
	public static native void saveBitmap(String pathString);

	public native boolean isModified(); 

	public native boolean isDualViewMode();
		
	/**
	 * rw and rh are the decoded size; w and h are the size actually given, equal to rw and rh when
	 * NPOT works.
	 */
	public static native void loadBitmap(Bitmap bitmap, int rw, int rh, int w, int h);

	public native void loadWatermarks(Bitmap before, Bitmap after, Bitmap mirror, Bitmap appInfo);

	public static native void undo();
	
	public static native void dragFrom(float x, float y);
	
	public static native void makeSavePoint();
	
	/**
	 * Called once per frame by the renderer with mBitmap.
	 */
	public static native void step(Bitmap bitmap);

	public static native void deformByFactor();

	public static native void watermarks();

	public static native void mode(int mode);
	
	public static native void animation();
	
	public static native float getRadius();
	
	public static native void changeBeforeAndAfter();
	
	public native void setCenter(float x, float y);

	public void resetCanvas() {


		reset();
	}
	
	public void undoCanvas() {
		
		
		undo();
	}

	/**
	 * The same Toast instance is reshown on every call.
	 */
	public void popupNoTouchArea() {
		if (mPopupNoTouchArea == null) {
			mPopupNoTouchArea = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchArea), 500);
		}
		mPopupNoTouchArea.show();
	}

	public void popupAnimationInProgress() {
		if (mPopupAnimation == null) {
			mPopupAnimation = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchAppAnimating), 500);
		}
		mPopupAnimation.show();
	}

	/**
	 * The context must be a DefaultActivity holding before_and_after; the update is posted 150 ms
	 * later on a Handler for the calling thread's looper.
	 */
	protected void removeBeforeAndAfterButton () {
		final View view = ((DefaultActivity)(getContext())).findViewById(R.id.before_and_after);
		new Handler().postDelayed(new ButtonVisibilityTask(this, view), 150);
	}

	/**
	 * super runs first so the GL thread learns the new size, then the non-lite case updates the
	 * button again.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		super.surfaceChanged(holder, format, width, height);
		
		
		if (!mAppIsLite) {
			removeBeforeAndAfterButton();
		}
		
		
	}

	/**
	 * Native state is freed before the bitmaps given to it are recycled.
	 */
	public void onDestroy() {
		free();

		if (mBitmap!=null)
			mBitmap.recycle();

		if (mBitmapBefore!=null)
			mBitmapBefore.recycle();

		if (mBitmapAfter!=null)
			mBitmapAfter.recycle();

		if (mBitmapMirror!=null)
			mBitmapMirror.recycle();

		if (mBitmapAppInfo!=null)
			mBitmapAppInfo.recycle();
	}
    
}
