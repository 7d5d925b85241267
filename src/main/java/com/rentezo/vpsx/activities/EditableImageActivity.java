/*
 * Hosts the editing screen: an EditableImageView built from the bitmap in BitmapStorage, plus
 * toolbars whose buttons all route through onClickAction. Editor settings go through static
 * EditableImageView calls: the mode from the tool buttons, the seek bar radius as progress/100,
 * and the toolbar sizes after layout or focus changes. Saving opens a context menu on the save
 * button, and each menu item runs saveImageAction with a follow-up step. onDestroy releases the ad
 * view and the editor, then resets BitmapStorage, which recycles the shared bitmap.
 */
package com.rentezo.vpsx.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseEditableImageActivity;
import com.rentezo.vps.utils.BitmapStorage;
import com.rentezo.vps.utils.MediaScannerWrapper;
import com.rentezo.vps.views.EditableImageView;
import com.rentezo.vpsx.PSSApp;
import com.dalnoria.adshow.ZmAdView;

/*******************************************************************************
 * Editing features for image
 ******************************************************************************/
public class EditableImageActivity extends BaseEditableImageActivity {

	protected View mButtonSelected;
	protected GLSurfaceView mView;
	protected SeekBar mSeekBar;
	protected LinearLayout mLayoutBarDeform;
	protected LinearLayout mLayoutBarAction;
	protected LinearLayout mLayoutBarActionMin;
	protected SeekBar.OnSeekBarChangeListener mSeekbarListener;
	protected MediaScannerWrapper mFilewrapper;
	protected ImageView mGrow;
	protected ImageView mDrag;
	protected ImageView mShrink;
	protected ImageView mZoom;

	private ZmAdView ad;

	/**
	 * Posted 200 ms after a click to restore the last flashed button's background. On SDK 11 and
	 * later the action bar layout is also invalidated so that it redraws.
	 */
	protected Runnable mButtonRetColor = new Runnable() {
		public void run() {
			mButtonSelected.setBackgroundColor(mTransparentColor);

			if (Build.VERSION.SDK_INT >= 11)
				mLayoutBarAction.invalidate();
		}
	};

	/**
	 * If the image is modified, the user is asked first, and confirming goes to the home screen
	 * through onBackPressed. If it is unmodified, the activity only finishes.
	 */
	public void finishWorks() {
		if (((EditableImageView) mView).isModified()) {
			standardConfirmDialog(getString(R.string.Discard), getString(R.string.SureDiscard), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
					finish();
				}
			});
		} else {
			finish();
		}
	}

	public void modeReset() {
		mDrag.setBackgroundColor(mTransparentColor);
		mGrow.setBackgroundColor(mTransparentColor);
		mShrink.setBackgroundColor(mTransparentColor);
		mZoom.setBackgroundColor(mTransparentColor);
	}

	public void modeSelected(View v) {
		v.setBackgroundColor(Color.BLACK);
		// Maps grow to 0, shrink to 1, drag to 2 and zoom to 3. An unknown id keeps 0.
		int mode = 0;

		switch (v.getId()) {
		case R.id.grow:
			mode = 0;
			break;
		case R.id.shrink:
			mode = 1;
			break;
		case R.id.drag:
			mode = 2;
			break;
		case R.id.zoom:
			mode = 3;
			break;
		default:
			break;
		}

		EditableImageView.mode(mode);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	public void onClickAction(final View v) {
		// store the current view for future usage
		if (v.getTag() == null) {
			mButtonSelected = v;
			v.setBackgroundColor(Color.BLACK);
			v.postDelayed(mButtonRetColor, 200);
		}

		switch (v.getId()) {
		case R.id.cancel:
			finishWorks();
			break;
		case R.id.save:
			// The save menu exists only because onCreate registers the save button for a context
			// menu, and its items come from onCreateContextMenu.
			if (isMountedSdCard())
				v.showContextMenu();
			else
				standardAlertDialog(getString(R.string.Error), getString(R.string.NoSdcard), null);
			break;
		case R.id.reset:
			((EditableImageView) mView).resetCanvas();
			return; // not set mButtonSelected
		case R.id.undo:
			((EditableImageView) mView).undoCanvas();
			return;
		case R.id.before_after:
			EditableImageView.changeBeforeAndAfter();
			break;
		case R.id.watermarks:
			EditableImageView.watermarks();
			break;
		case R.id.maximize: {
			// The tag is only read here, not toggled. A "true" tag shows the full bar and hides
			// the small one, and the editor is told the size of whichever bar is visible.
			if(v.getTag().equals("true")){
			mLayoutBarAction.setVisibility(View.VISIBLE);
			mLayoutBarActionMin.setVisibility(View.GONE);
			EditableImageView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());
			} else {
				mLayoutBarAction.setVisibility(View.GONE);
				mLayoutBarActionMin.setVisibility(View.VISIBLE);
				EditableImageView.actionBar(mLayoutBarActionMin.getWidth(), mLayoutBarActionMin.getHeight());
			}
			break;
		}
		case R.id.animation:
			// Flips the string tag between "false" and "true", with a black background while it is
			// "true", then toggles animation in the editor.
			if(v.getTag().equals("false")){
				v.setBackgroundColor(Color.BLACK);
				v.setTag("true");
			} else {
				v.setTag("false");
				v.setBackgroundColor(mTransparentColor);
			}
			EditableImageView.animation();
			break;
		case R.id.drag:
		case R.id.grow:
		case R.id.shrink:
		case R.id.zoom:
			// Clears all four tool backgrounds so that only the newly chosen tool stays
			// highlighted.
			modeReset();
			modeSelected(v);
			break;
		}

		mButtonSelected = v;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.image_save_to_album:
			if (isMountedSdCard()) {
				// The follow-up step runs once saveImageAction finishes, and it has to dismiss
				// mDialogSaving itself.
				saveImageAction(new Runnable() {
					public void run() {
						addToGallery();

						mDialogSaving.dismiss();
						standardAlertDialog(getString(R.string.SaveToAlbum), getString(R.string.SavedToAlbum), null);
					}
				});
			} else {
				standardAlertDialog(getString(R.string.Error), getString(R.string.NoSdcard), null);
			}

			break;
		case R.id.image_send_by_email:

			if (isMountedSdCard()) {
				// This follow-up also adds the image to the gallery before opening the email
				// picker.
				saveImageAction(new Runnable() {
					public void run() {
						mDialogSaving.dismiss();
						addToGallery();
						runEmailPicker();
					}
				});
			} else {
				standardAlertDialog(getString(R.string.Error), getString(R.string.NoSdcard), null);
			}

			break;
		default:
			// return this statement to super
			ret = super.onContextItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_savescreen, menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		// The back key is handled by finishWorks so unsaved edits are confirmed, and it does not
		// reach super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			finishWorks();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	public void onOrientationChanged() {
		// Posting to the seek bar's queue delays the measurement until the new layout has sizes.
		mSeekBar.post(new Runnable() {
			public void run() {
				EditableImageView.distortionsBar(mLayoutBarDeform.getWidth(), mLayoutBarDeform.getHeight());
				EditableImageView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());

				float radius = 0;

				// The listener is detached while progress is set, so setProgress does not send the
				// value back through seekbar(). For example, a radius of 0.357 becomes progress
				// 35.
				mSeekBar.setOnSeekBarChangeListener(null);
				radius = EditableImageView.getRadius();
				mSeekBar.setProgress((int) (radius * 100));
				mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);

			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		try {
			// The bar sizes are sent to the editor again on every focus change. A failure shows an
			// error dialog that finishes the activity when dismissed.
			EditableImageView.distortionsBar(mLayoutBarDeform.getWidth(), mLayoutBarDeform.getHeight());
			EditableImageView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());

		} catch (Exception e) {
			standardAlertDialog(getString(R.string.Error), getString(R.string.TechnicalError), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					EditableImageActivity.this.finish();
				}
			});
		}
	}

	protected void initSeekbarListener() {
		// Maps progress to a radius in hundredths, so 50 sends 0.5. onCreate must call this before
		// attaching the listener, or a null listener would be set.
		mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float radius = progress / 100f;
				EditableImageView.seekbar(radius);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
	}

	@Override
	protected void onCreate(Bundle performance) {
		super.onCreate(performance);

		try {
			setContentView(R.layout.image);

			initSeekbarListener();
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);

			mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);

			mLayoutBarDeform = (LinearLayout) findViewById(R.id.bar_deform);
			mLayoutBarAction = (LinearLayout) findViewById(R.id.bar_action);
			mLayoutBarActionMin = (LinearLayout) findViewById(R.id.bar_action_min);
			mGrow = (ImageView) findViewById(R.id.grow);
			mDrag = (ImageView) findViewById(R.id.drag);
			mShrink = (ImageView) findViewById(R.id.shrink);
			mZoom = (ImageView) findViewById(R.id.zoom);


			mLayoutBarDeform.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarAction.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarActionMin.getBackground().setAlpha(ALPHA_DEFAULT);

			// The screen starts in drag mode (mode 2) with the drag button highlighted.
			modeSelected(mDrag);

			// The view is built from whatever bitmap the crop screen left in BitmapStorage.
			mView = new EditableImageView(this, BitmapStorage.get(), false);
			LinearLayout renderer = (LinearLayout) findViewById(R.id.renderer);
			renderer.addView(mView);
			registerForContextMenu(findViewById(R.id.save));


			RelativeLayout adcontainer = (RelativeLayout)findViewById(R.id.adsContainer);
			ad = new ZmAdView(this);
			ad.startShowAd(adcontainer);


		} catch (Exception e) {
			Log.e(PSSApp.LOG_TAG, "error", e);
		}

	}

	/**
	 * Runs only the superclass create step and skips this class's setup.
	 */
	protected void onCreateDefault(Bundle performance) {
		super.onCreate(performance);
	}

	@Override
	protected void onDestroy() {
		if (ad != null) {
			ad.release();
		}
		if (mView != null)
			((EditableImageView) mView).onDestroy();

		// The editor is torn down first, and then the shared bitmap it was built from is recycled
		// and cleared.
		BitmapStorage.reset();
		super.onDestroy();
	}

	/**
	 * Runs only the superclass destroy step and skips the cleanup of the ad, view and
	 * BitmapStorage.
	 */
	protected void onDestroyDefault() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing and resuming are forwarded so the GL surface follows the activity lifecycle.
		if (mView != null)
			mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (mView != null)
				mView.onResume();
		} catch (Exception e) {
			// If resuming fails, the activity navigates to the home screen.
			e.printStackTrace();
			onBackPressed();
			finish();
		}
	}

}
