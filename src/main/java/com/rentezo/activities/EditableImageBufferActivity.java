/*
 * Runs the same editor screen as EditableImageActivity, but with an EditableImageBufferView and
 * buffer-specific listeners and tasks. onCreate and onDestroy are replaced by copies that reach
 * the base activity through onCreateBase and onDestroyBase, so the parent's EditableImageView is
 * never created or torn down. The other overrides mirror the parent but call
 * EditableImageBufferView, while onPause, onResume, onBackPressed and resetModeColors are
 * inherited unchanged.
 */
package com.rentezo.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rentezo.vps.PSSLibApp;
import com.rentezo.vps.R;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.views.EditableImageBufferView;

public class EditableImageBufferActivity extends EditableImageActivity {
	
	@Override
	public void onCancelEdit() {
		if(((EditableImageBufferView)renderView).isModified())
			showConfirmDialog(getString(R.string.Discard), 
				getString(R.string.SureDiscard), 
				new EditableImageBufferExitListener(this));
		else
			finish();
	}
	
	@Override
	protected void createSeekListener() {
		seekListener = new EditableImageBufferSeekListener(this);
	}
	
	@Override
	public void modeSelected(View view) {
		view.setBackgroundColor(Color.BLACK);
		int mode = 0;

		switch (view.getId()) {
			case R.id.grow:
				break;
			case R.id.drag:
				mode = 2;
				break;
			case R.id.shrink:
				mode = 1;
				break;
			case R.id.zoom:
				mode = 3;
				break;
			default:
				break;
		}
		
		EditableImageBufferView.mode(mode);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Skips EditableImageActivity.onCreate, which would build an EditableImageView, and runs
		// only the base activity's setup.
		onCreateBase(savedInstanceState);

		try {
			setContentView(R.layout.image);
			
			createSeekListener();
			seekBar = findViewById(R.id.seekbar);
			seekBar.setOnSeekBarChangeListener(seekListener);			
		
			deformBar = findViewById(R.id.bar_deform);
			actionBar = findViewById(R.id.bar_action);
			actionBarMin = findViewById(R.id.bar_action_min);
			
			growButton = findViewById(R.id.grow);
			dragButton = findViewById(R.id.drag);
			shrinkButton = findViewById(R.id.shrink);
			zoomButton = findViewById(R.id.zoom);

			deformBar.getBackground().setAlpha(barAlpha);
			actionBar.getBackground().setAlpha(barAlpha);
			actionBarMin.getBackground().setAlpha(barAlpha);

			modeSelected(dragButton);
			
			/* Prepare renderViewer of preview */
			LinearLayout renderPlaceHolder = findViewById(R.id.renderer);				
			// The inherited onPause and onResume reach this buffer view through renderView.
			renderView = new EditableImageBufferView(this, BitmapStore.getBitmap(), false);
			renderPlaceHolder.addView(renderView);
			
			registerForContextMenu(findViewById(R.id.save));
		} catch (Exception e) {
			Log.e(PSSLibApp.logTag, "error", e);
		}		
	}
	
	@Override
	protected void onDestroy() {
		if (renderView != null)
			((EditableImageBufferView)renderView).onDestroy();

		BitmapStore.clear();
		// onDestroyBase takes the place of super.onDestroy, so the parent's cast of renderView to
		// EditableImageView never runs.
		onDestroyBase();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try {
			EditableImageBufferView.distortionsBar(deformBar.getWidth(), deformBar.getHeight());
			EditableImageBufferView.actionBar(actionBar.getWidth(), actionBar.getHeight());
		} catch (Exception e) {
			showDialog(getString(R.string.Alert), getString(R.string.TechnicalError), new EditableImageBufferDismissListener(this));			
		}
	}
	
	@Override
	public void onClickAction(View view) {
		if (view.getTag() == null) {
			lastClickedView = view;
			view.setBackgroundColor(Color.BLACK);
			view.postDelayed(clearHighlight, 200);
		}
		
		switch (view.getId()) {
			case R.id.reset:
				((EditableImageBufferView)renderView).resetCanvas();
				return;
			case R.id.grow:
			case R.id.drag:
			case R.id.shrink:
			case R.id.zoom:
				resetModeColors();
				modeSelected(view);
				break;
			case R.id.cancel:
				onCancelEdit();
				break;
			case R.id.save:
				if (isSdCardAvailable())
					view.showContextMenu();
				else
					showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
				break;
			case R.id.maximize:
				if(view.getTag().equals("true")){
					actionBar.setVisibility(View.VISIBLE);
					actionBarMin.setVisibility(View.GONE);
					EditableImageBufferView.actionBar(actionBar.getWidth(), actionBar.getHeight());
				} else {
					actionBar.setVisibility(View.GONE);
					actionBarMin.setVisibility(View.VISIBLE);
					EditableImageBufferView.actionBar(actionBarMin.getWidth(), actionBarMin.getHeight());
				}
				break;
			case R.id.help:
				openUrl(getString(R.string.HelpURL));
				break;
			case R.id.undo:
				((EditableImageBufferView)renderView).undoCanvas();
				return;
			case R.id.before_and_after:
				EditableImageBufferView.changeBeforeAndAfter();
				break;
			case R.id.animation:
				if(view.getTag().equals("false")){
					view.setBackgroundColor(Color.BLACK);
					view.setTag("true");
				} else {
					view.setTag("false");
					view.setBackgroundColor(defaultColor);
				}
				EditableImageBufferView.animation();
				break;
			case R.id.watermarks:
				EditableImageBufferView.watermarks();
				break;
		}
		
		lastClickedView = view;
	}
	
	@Override
	public void onOrientationChanged() {
		// Posts EditableImageBufferSyncTask in place of the parent's seek-bar sync.
		seekBar.post(new EditableImageBufferSyncTask(this));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.image_save_to_album:
			if (isSdCardAvailable())
				runBufferTask(new EditableImageBufferSaveToAlbumTask(this));
			else
				showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			break;
		case R.id.image_send_by_email:
			if (isSdCardAvailable())
				runBufferTask(new EditableImageBufferResetTask(this));			
			else
				showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			break;
		}
		return true;
	}

}
