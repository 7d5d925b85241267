/*
 * Runs the image editor screen. It binds the seek bar, the deform and action bars and the four
 * mode buttons from the layout, and embeds an EditableImageView built from the bitmap held in
 * BitmapStore. Clicks go to onClickAction, which forwards edit commands to the view, mostly
 * through its static methods; saving goes through a context menu to background tasks. Pause and
 * resume are passed to the GL view, and onDestroy tears the view down and clears BitmapStore.
 * onCreateBase and onDestroyBase let a subclass run only the base activity's lifecycle and build
 * its own view.
 */
package com.rentezo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rentezo.vps.PSSLibApp;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseEditableImageActivity;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.views.EditableImageView;

public class EditableImageActivity extends BaseEditableImageActivity {
	/* Properties */	
	protected View lastClickedView;
	protected SeekBar seekBar;
	protected SeekBar.OnSeekBarChangeListener seekListener;
	protected ImageView growButton, dragButton, shrinkButton, zoomButton;
	protected LinearLayout deformBar, actionBar, actionBarMin;
	
	/**
	 * Posted 200 ms after an untagged button is highlighted.
	 */
	protected Runnable clearHighlight = new EditableImageRefresher(this); 
	/**
	 * Declared as GLSurfaceView for the lifecycle calls, but cast to EditableImageView for
	 * editing.
	 */
	protected GLSurfaceView renderView;

	protected void createSeekListener() {
		seekListener = new EditableImageSeekListener(this);
	}
	
	/**
	 * Calls the base activity's onCreate directly, so a subclass can skip this class's onCreate
	 * and the EditableImageView it builds.
	 */
	protected void onCreateBase(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void onDestroyBase() {
		super.onDestroy();
	}
	
	/**
	 * Back always goes to HomeActivity rather than to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	/**
	 * Unsaved changes ask for confirmation, and EditableImageExitListener handles the answer;
	 * otherwise the screen just finishes.
	 */
	public void onCancelEdit() {
		if(((EditableImageView)renderView).isModified())
			showConfirmDialog(getString(R.string.Discard), 
				getString(R.string.SureDiscard), 
				new EditableImageExitListener(this));
		else
			finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failure anywhere in setup is only logged and can leave renderView null, which is why
		// onPause, onResume and onDestroy check it.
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

			// Drag is the initial mode, and modeSelected highlights its button.
			modeSelected(dragButton);
			
			/* Prepare renderViewer of preview */
			LinearLayout renderPlaceHolder = findViewById(R.id.renderer);				
			renderView = new EditableImageView(this, BitmapStore.getBitmap(), false);
			renderPlaceHolder.addView(renderView);
			
			registerForContextMenu(findViewById(R.id.save));
		} catch (Exception e) {
			Log.e(PSSLibApp.logTag, "error", e);
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (renderView != null)
			renderView.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();

		try {
			if (renderView != null)
				renderView.onResume();
		} catch (Exception e) {
    		e.printStackTrace();
			onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (renderView != null)
			((EditableImageView)renderView).onDestroy();

		BitmapStore.clear();
		super.onDestroy();
	}
	
	/**
	 * Bar sizes are passed on every focus change, because view dimensions are known only after
	 * layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try {
			EditableImageView.distortionsBar(deformBar.getWidth(), deformBar.getHeight());
			EditableImageView.actionBar(actionBar.getWidth(), actionBar.getHeight());
		} catch (Exception e) {
			showDialog(getString(R.string.Alert), getString(R.string.TechnicalError), new EditableImageDismissListener(this));			
		}
	}
	
	public void onOrientationChanged() {
		// Posting to the seek bar runs the sync on the UI thread after pending layout work.
		seekBar.post(new EditableImageSeekBarSync(this));
	}
	
	public void resetModeColors() {
		dragButton.setBackgroundColor(defaultColor);
		growButton.setBackgroundColor(defaultColor);
		shrinkButton.setBackgroundColor(defaultColor);
		zoomButton.setBackgroundColor(defaultColor);
	}
	
	/**
	 * Highlights the view and sets the static edit mode: grow 0, shrink 1, drag 2, zoom 3, and
	 * unknown ids also give 0. Other buttons are not cleared here, so callers run resetModeColors
	 * first.
	 */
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
		
		EditableImageView.mode(mode);
	}

	public void onClickAction(View view) {
		// Untagged buttons flash black for 200 ms. Maximize and animation are read through their
		// tag, which holds their toggle state, so they must carry one.
		if (view.getTag() == null) {
			lastClickedView = view;
			view.setBackgroundColor(Color.BLACK);
			view.postDelayed(clearHighlight, 200);
		}
		
		switch (view.getId()) {
			// Reset and undo return early, so the final assignment of lastClickedView is skipped
			// for them.
			case R.id.reset:
				((EditableImageView)renderView).resetCanvas();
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
				// The tag is read here but not changed. A "true" tag shows the full action bar and
				// any other value shows the minimized one, and the view is told the size of the
				// bar that is visible.
				if(view.getTag().equals("true")){
					actionBar.setVisibility(View.VISIBLE);
					actionBarMin.setVisibility(View.GONE);
					EditableImageView.actionBar(actionBar.getWidth(), actionBar.getHeight());
				} else {
					actionBar.setVisibility(View.GONE);
					actionBarMin.setVisibility(View.VISIBLE);
					EditableImageView.actionBar(actionBarMin.getWidth(), actionBarMin.getHeight());
				}
				break;
			case R.id.help:
				openUrl(getString(R.string.HelpURL));
				break;
			case R.id.undo:
				((EditableImageView)renderView).undoCanvas();
				return;
			case R.id.before_and_after:
				EditableImageView.changeBeforeAndAfter();
				break;
			case R.id.animation:
				// The animation button flips its tag between "false" and "true", changes its
				// colour to match, and then toggles the view's animation.
				if(view.getTag().equals("false")){
					view.setBackgroundColor(Color.BLACK);
					view.setTag("true");
				} else {
					view.setTag("false");
					view.setBackgroundColor(defaultColor);
				}
				EditableImageView.animation();
				break;
			case R.id.watermarks:
				EditableImageView.watermarks();
				break;
		}
		
		lastClickedView = view;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_savescreen, menu);
	}

	/**
	 * Both items need the SD card. Handled items return true, and all other items go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.image_save_to_album:
			if (isSdCardAvailable())
				runTask(new EditableImageSaveToAlbumTask(this));			
			else
				showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			break;
		case R.id.image_send_by_email:
			if (isSdCardAvailable())
				runTask(new EditableImageResetTask(this));
			else
				showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to onCancelEdit and is not passed to super, so the confirmation dialog decides
		// whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			onCancelEdit();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
