/*
 * Shows an editable image in an OpenGL surface whose drawing, editing and state live in native
 * code loaded when the class initializes. Each constructor stores a bitmap or a file path. It then
 * renders three text labels into direct buffers for the native side and installs a
 * BufferSurfaceRenderer. initBitmap decodes and resizes the image, converts it to ARGB_8888,
 * copies its pixels into a direct buffer and hands that to loadBitmap. Touch events become native
 * setCenter, dragFrom, endTouch and doubleClick calls. onDestroy frees the native state and drops
 * the Java-side buffers.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class EditableImageBufferView extends GLSurfaceView{
    /**
     * Upper bound getPow uses for each side before the 512 caps apply.
     */
    protected int mTextureMaxSize;
    
    private static final boolean DEBUG = false;

    /**
     * Wall-clock milliseconds: mStartClick is set at finger down, and mLastClick at the release of
     * the last gesture counted as a click.
     */
    private long mLastClick, mStartClick;
    /**
     * Position of the last ACTION_DOWN, used to measure how far the finger moved before release.
     */
    private PointF mStart = new PointF();

    public boolean mAppIsLite;
    boolean mRetained = false;
    private String mImagePath;
    private Bitmap mBitmap;
    /**
     * Direct buffer holding the final image pixels passed to loadBitmap. It is kept referenced
     * until onDestroy.
     */
    private Buffer mBitmapBuffer;
    private Bitmap mBitmapBefore;
    private Buffer mBitmapBeforeBuffer;
    private Bitmap mBitmapAfter;
    private Buffer mBitmapAfterBuffer;
    private Bitmap mBitmapMirror;
    private Buffer mBitmapMirrorBuffer;
    private Bitmap mBitmapAppInfo;
    private Buffer mBitmapAppinfoBuffer;
    
    /**
     * Hard caps on the image size sent to native code, applied both in getPow and in initBitmap.
     */
    public static final int IMAGE_MAX_WIDTH = 512;
    public static final int IMAGE_MAX_HEIGHT = 512;

    private Toast mPopupAnimation;
    private Toast mPopupNoTouchArea;

    public EditableImageBufferView(Context context, boolean benchmarkMode,
            int rate, int textureMaxSize) {
        super(context);
        init(benchmarkMode, rate, textureMaxSize);
    }

    /**
     * Any exception in these steps shows the ImageCorrupted toast and skips the remaining steps,
     * including setRenderer.
     */
    private void init(boolean benchmarkMode, int rate, int textureMaxSize) {
        try {
            // Each label is 128x32 ARGB_8888, so its buffer is 128 * 32 * 4 = 16384 bytes.
            mBitmapBefore = Bitmap.createBitmap(128, 32,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapBefore);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            p.setTextSize(20);
            p.setShadowLayer(1.5f, 0.5f, 0.5f, Color.YELLOW);
            c.drawText(getContext().getString(R.string.Before), 0, 30, p);

            // we need to get a buffer to pass in the jni interface
            mBitmapBeforeBuffer = ByteBuffer.allocateDirect(mBitmapBefore
                    .getWidth()
                    * mBitmapBefore.getHeight() * 4);
            // The buffer is allocated direct so native code can address its memory through the JNI
            // interface.
            mBitmapBefore.copyPixelsToBuffer(mBitmapBeforeBuffer);
            mBitmapBefore.recycle();

            mBitmapAfter = Bitmap.createBitmap(128, 32,
                    Bitmap.Config.ARGB_8888);
            // The same Paint is reused, so all three labels share the yellow fill, text size 20
            // and shadow.
            c = new Canvas(mBitmapAfter);
            c.drawText(getContext().getString(R.string.After), 0, 30, p);

            // we need to get a buffer to pass in the jni interface
            mBitmapAfterBuffer = ByteBuffer.allocateDirect(mBitmapAfter
                    .getWidth()
                    * mBitmapAfter.getHeight() * 4);
            mBitmapAfter.copyPixelsToBuffer(mBitmapAfterBuffer);
            mBitmapAfter.recycle();

            mBitmapMirror = Bitmap.createBitmap(128, 32,
                    Bitmap.Config.ARGB_8888);
            c = new Canvas(mBitmapMirror);
            c.drawText(getContext().getString(R.string.Mirror), 0, 30, p);

            // we need to get a buffer to pass in the jni interface
            mBitmapMirrorBuffer = ByteBuffer.allocateDirect(mBitmapMirror
                    .getWidth()
                    * mBitmapMirror.getHeight() * 4);
            mBitmapMirror.copyPixelsToBuffer(mBitmapMirrorBuffer);
            mBitmapMirror.recycle();

            // Hands all three label buffers, each with its width and height, to native code in a
            // single call.
            loadWatermarks(mBitmapBeforeBuffer, mBitmapBefore.getWidth(), mBitmapBefore.getHeight(), 
            		mBitmapAfterBuffer, mBitmapAfter.getWidth(), mBitmapAfter.getHeight(), 
            		mBitmapMirrorBuffer, mBitmapMirror.getWidth(), mBitmapMirror.getHeight());

            mBitmapBefore = null;
            mBitmapAfter = null;
            mBitmapMirror = null;

            // The renderer gets this view, so GL callbacks can reach the view's methods.
            this.setRenderer(new BufferSurfaceRenderer(this, null));

            // Outside lite mode the before/after button is hidden, through the delayed task posted
            // below.
            if (!mAppIsLite)
                removeBeforeAndAfterButton();
        } catch (Exception e) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(
                            R.string.ImageCorrupted),
                    1500).show();
        }
    }

    public EditableImageBufferView(Context context, Bitmap bitmap, boolean isAppLite) {
        super(context);
        mAppIsLite = isAppLite;
        mBitmap = bitmap;
        init(false, 0, 0);        
    }

    public EditableImageBufferView(Context context, String path, boolean isAppLite) {
        super(context);
        mAppIsLite = isAppLite;
        mImagePath = path;
        init(false, 0, 0);
    }

    /**
     * Requires either mImagePath or a usable mBitmap. The image then goes through optional
     * power-of-two resizing, a 512 cap and ARGB_8888 conversion before its pixels reach native
     * code.
     */
    public void initBitmap(boolean isNpot) {
        // we need to get a buffer to pass in the jni interface
        if (mImagePath != null) {
            BitmapFactory.Options bo = new BitmapFactory.Options();
            // The first decode reads only the bounds, so the image size is known without
            // allocating pixels.
            bo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImagePath, bo);
            int biggestDimension = Math.max(bo.outWidth, bo.outHeight);
            WindowManager wm = (WindowManager) getContext()
            .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenSize = Math.max(display.getWidth(), display.getHeight());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inTempStorage = new byte[16 * 1024];
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The sample size is integer division, so a 4000-pixel side on a 1920-pixel screen
            // gives 4000 / 1920 = 2. Images no larger than the screen are decoded at full size.
            if (screenSize < biggestDimension)
                options.inSampleSize = biggestDimension / screenSize;
            mBitmap = BitmapFactory.decodeFile(mImagePath, options);
        }
        // The decoded size is captured before any resizing, and loadBitmap receives it as
        // origWidth and origHeight.
        final int bitmapWidth = mBitmap.getWidth();
        final int bitmapHeight = mBitmap.getHeight();

        // Without non-power-of-two support, the image is scaled to the sizes getPow returns.
        if (!isNpot) {
            int[] dim = getPow(mBitmap.getWidth(), mBitmap.getHeight(), true);
            Bitmap b;
            try {
                b = Bitmap.createScaledBitmap(mBitmap, dim[0], dim[1], true);
            } catch (OutOfMemoryError e) {
                dim[0] /= 2;
                dim[1] /= 2;
                Log.e(PSSLibApp.logTag, "error", e);
                Log.v(PSSLibApp.logTag,
                        "try to load with smaller memory " + dim[0] + "x"
                                + dim[1]);
                b = Bitmap.createScaledBitmap(mBitmap, dim[0], dim[1], true);
            }
            // An immutable bitmap already of that size comes back as is, and must not be recycled.
            if (b != mBitmap)
                mBitmap.recycle();
            mBitmap = b;
            Log.v(PSSLibApp.logTag, "non power of two enabled");
        }

        // Any side still above 512 makes the image exactly 512x512, whatever its aspect ratio. If
        // memory runs out, the retry uses 256x256.
        if (mBitmap.getWidth() > IMAGE_MAX_WIDTH
                || mBitmap.getHeight() > IMAGE_MAX_HEIGHT) {
            Bitmap b;
            try {
                b = Bitmap.createScaledBitmap(mBitmap, IMAGE_MAX_WIDTH,
                        IMAGE_MAX_HEIGHT, true);
            } catch (OutOfMemoryError e) {
                Log.e(PSSLibApp.logTag, "error", e);
                Log.v(PSSLibApp.logTag,
                        "try to load with smaller memory 256x256");
                b = Bitmap.createScaledBitmap(mBitmap, 256, 256, true);
            }

            mBitmap.recycle();
            mBitmap = b;
            Log.v(PSSLibApp.logTag,
                    "bitmap exceeds max width or max height. resample the bitmap");
        }

        // The buffer size and the native loader rely on four bytes per pixel, so other formats are
        // copied to ARGB_8888.
        if (mBitmap.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap bmp = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mBitmap.recycle();
            mBitmap = bmp;
            Log.v(PSSLibApp.logTag,
                    "copied to argb 8888 format");
        }

        // The buffer size is the row stride times the height, so any row padding fits.
        final int numberOfBytesPerRow = mBitmap.getRowBytes();

        mBitmapBuffer = ByteBuffer.allocateDirect(mBitmap.getHeight()
                * numberOfBytesPerRow);
        mBitmap.copyPixelsToBuffer(mBitmapBuffer);
        mBitmap.recycle();
        loadBitmap(bitmapWidth, bitmapHeight, mBitmap.getWidth(), mBitmap.getHeight(),
        			mBitmapBuffer);
    }

    /**
     * Must run on the GL thread with a current context. A texture extension string alone is not
     * trusted, so a 5x5 upload is tried, and any GL error afterwards means no support.
     */
    public static boolean isNpotExt(GL10 gl) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        boolean npot = extensions.contains("GL_OES_texture_npot");
        if (npot) {
            // check whether a npot texture can really be created.
            Bitmap bm = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
            // The test texture goes to whatever texture is currently bound to GL_TEXTURE_2D.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
            npot = gl.glGetError() == GL10.GL_NO_ERROR;
            if (!npot) {
                Log.v(PSSLibApp.logTag,
                        "found npot extension, but it doesn't work");
            } else {
                Log.v(PSSLibApp.logTag, "supports npot extension");
            }
            bm.recycle();
        }
        return npot;
    }

    public void resetCanvas() {
    	reset();
    }

    public void undoCanvas() {
    	undo();
    }

    // posts the update of the before/after view after a short delay
    protected void removeBeforeAndAfterButton() {
        // The cast requires the context to be a DefaultActivity, or a ClassCastException is
        // thrown.
        final View button = ((DefaultActivity)getContext()).findViewById(R.id.before_and_after);
        Handler h = new Handler();
        // The visibility update runs 150 ms later on the handler of the calling thread's looper.
        h.postDelayed(new BufferVisibilityTask(this, button), 150);
    }

    /**
     * Every surface change repeats the delayed button update when not in lite mode.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        if (!mAppIsLite)
            removeBeforeAndAfterButton();
    }

    /**
     * Distance between the first two pointers, so the event must carry at least two.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Straight-line distance from start to the event's first pointer.
     */
    private static float dist(PointF start, MotionEvent event) {
        final float x = start.x - event.getX();
        final float y = start.y - event.getY();
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_UP:
            // A click means moving under 20 pixels and releasing within 1000 ms of the down. A
            // second click released within 500 ms of the previous click's release triggers
            // doubleClick.
            long startClickDuration = System.currentTimeMillis() - mStartClick;
            boolean click = dist(mStart, event) < 20
                    && startClickDuration < 1000;

            if (click
                    && ((System.currentTimeMillis() - mLastClick) < 500)) {
                doubleClick();
            }

            // mLastClick is updated after the double-click test, so each click is compared with
            // the one before it.
            if (click)
                mLastClick = System.currentTimeMillis();

            // endTouch runs on every release, whether or not it was a click or double click.
            endTouch();

            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        // The down position feeds both the click test and native setCenter.
        case MotionEvent.ACTION_DOWN:
            mStart.set(event.getX(), event.getY());
            mStartClick = System.currentTimeMillis();

            setCenter(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves with more than one finger are ignored.
            if (event.getPointerCount() == 1) {
                dragFrom(event.getX(), event.getY());
            }
            break;
         }
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // of each gesture.
        return true;
    }

    /**
     * Native resources are freed first, then the Java references.
     */
    public void onDestroy(){
		// deallocate gl stuff
        free();

		// clear only resets the buffer's position and limit. The memory is released once nothing
		// references the buffer.
		if (mBitmapBuffer != null)
			mBitmapBuffer.clear();
			
		if (mBitmap != null)
			if(!mBitmap.isRecycled())
				mBitmap.recycle();
		mBitmap = null;
			
		if ( mBitmapBeforeBuffer != null ) {
			mBitmapBeforeBuffer.clear();
			mBitmapBeforeBuffer = null;
		}
		
		if ( mBitmapAfterBuffer != null ) {
			mBitmapAfterBuffer.clear();
			mBitmapAfterBuffer = null;
		}

		if ( mBitmapMirrorBuffer != null ) {
			mBitmapMirrorBuffer.clear();
			mBitmapMirrorBuffer = null;
		}
    }
    static {
        // Both libraries load when the class initializes, before any native method below can be
        // called. A missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("jpegjni");
        System.loadLibrary("surgeryjnibuffers");
    }

    /**
     * Each side becomes the smallest power of two at or above it, with a minimum of 2 because the
     * loop runs at least once, or mTextureMaxSize when the side is not below that. For example w
     * 100 gives 128 and w 64 stays 64. Both results are finally capped at 512.
     */
    public int[] getPow(int w, int h, boolean downScale) {
        int wP = -1, hP = -1;
        if (w < mTextureMaxSize) {
            int p = 1;
            do {
                wP = (int) Math.pow(2, p++);
            } while (wP < w);
        } else {
            // A side at or above mTextureMaxSize takes that value unchanged, even when it is not a
            // power of two.
            wP = mTextureMaxSize;
        }
        if (h < mTextureMaxSize) {
            int p = 1;
            do {
                hP = (int) Math.pow(2, p++);
            } while (hP < h);
        } else {
            hP = mTextureMaxSize;
        }

        if (downScale) {
            int pow2 = wP / 2;
            if (w > IMAGE_MAX_WIDTH) {
                // A side at most half way from pow2 to wP drops to pow2. Example: w 700 gives wP
                // 1024 and pow2 512, (700-512)/512 is 0.37, so wP drops to 512.
                wP = ((w - pow2) / (double) (pow2)) > 0.5d ? wP : pow2;
            }
            pow2 = hP / 2;
            if (h > IMAGE_MAX_HEIGHT) {
                hP = ((h - pow2) / (double) (pow2)) > 0.5d ? hP : pow2;
            }
        }

        if (wP > IMAGE_MAX_WIDTH)
            wP = IMAGE_MAX_WIDTH;
        if (hP > IMAGE_MAX_HEIGHT)
            hP = IMAGE_MAX_HEIGHT;

        int[] ret = new int[2];
        ret[0] = wP;
        ret[1] = hP;
        return ret;
    }
    
    /**
     * The toast is created once and reused, so repeated calls show the same instance again. 500 is
     * passed as the duration.
     */
    public void popupNoTouchArea() {
    	if ( mPopupNoTouchArea == null )
    		mPopupNoTouchArea = Toast.makeText(getContext(),
    				getContext().getString(R.string.NoTouchArea), 500);
    	mPopupNoTouchArea.show();
    }

    public void popupAnimationInProgress() {
    	if ( mPopupAnimation == null )
    		mPopupAnimation = Toast.makeText(getContext(),
    				getContext().getString(R.string.NoTouchAppAnimating), 500);
    	mPopupAnimation.show();
    }

    /**
     * Native entry points implemented in the libraries loaded in the static block. Those marked
     * static carry no reference to this view.
     */
    public static native void dragFrom(float ptrX, float ptrY);

    public native void endTouch();

    public native void doubleClick();

    public native void setCenter(float x, float y);

    public static native void reset();

    public static native void undo();
    
    public native boolean isDualViewMode();
    
    public native boolean isModified();
    
    public static native void free();

	public static native void animation();
    
    public static native void mode(int mode);
    
    public static native void watermarks();

    public static native void changeBeforeAndAfter();
    
    public static native void makeSavePoint();

	public static native void setup(DefaultActivity activity, int width, int height, int orientation, int retained, int lite);
    
    public static native void distortionsBar(int width, int height);
    
    public static native void seekbar(float perc);
    
    public static native void actionBar(int width, int height);
    
    public static native void step();
    
    public static native void saveBitmap(String path);
    
    /**
     * Takes the decoded size before resizing and the size of the pixels actually in buf.
     */
    public static native void loadBitmap(int origWidth, int origHeight, int texWidth, int texHeight, Buffer buf);
    
    public native void loadWatermarks(Buffer bmp1Buf, int bmp1Width, int bmp1Height, 
    		Buffer bmp2Buf, int bmp2Width, int bmp2Height, Buffer bmp3Buf, int bmp3Width, int bmp3Height);

    public static native void deformByFactor();
    
    public static native float getRadius();

}
