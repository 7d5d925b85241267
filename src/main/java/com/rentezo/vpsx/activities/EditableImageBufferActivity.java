/*
 * Runs the image-distortion editing screen. onCreate builds the layout and seek bar, selects drag
 * mode and adds an EditableImageBufferView made from the bitmap in BitmapStorage. Button taps,
 * seek bar moves and bar sizes go to static methods of EditableImageBufferView. Saving goes
 * through the save button's context menu, with a callback for each choice. onDestroy releases the
 * ad view and the editing view, then resets BitmapStorage.
 */
package com.rentezo.vpsx.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.rentezo.vps.R;
import com.rentezo.vps.utils.BitmapStorage;
import com.rentezo.vps.views.EditableImageBufferView;
import com.rentezo.vpsx.PSSApp;
import com.dalnoria.adshow.ZmAdView;

public class EditableImageBufferActivity extends EditableImageActivity
{
	/**
	 * Ad view created at the end of onCreate and released in onDestroy; it stays null if setup
	 * throws before that point.
	 */
	private ZmAdView ad;
	
	/**
	 * asks before discarding changes, then closes the screen
	 */
	@Override
	public void finishWorks()
	{
		// The discard dialog appears only when the view reports edits; otherwise the screen closes
		// at once.
		if(((EditableImageBufferView)mView).isModified())
		{
			standardConfirmDialog(getString(R.string.Discard),getString(R.string.SureDiscard),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onBackPressed();
					finish();
				}
			});
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * change the distortion mode
	 * @param v
	 */
	@Override
	public void modeSelected(View v)
	{
		// Highlights the chosen button and maps its id to a mode: grow 0, shrink 1, drag 2, zoom
		// 3. Any other id keeps 0, the same as grow. onClickAction calls modeReset first, so only
		// one mode button stays highlighted.
		v.setBackgroundColor(Color.BLACK);
		int mode = 0;
		switch(v.getId())
		{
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
		}
		EditableImageBufferView.mode(mode);
	}
	
	/**
	 * common button click reactions
	 * @param v
	 */
	@Override
	public void onClickAction(View v)
	{
		// Buttons without a tag flash black for 200 ms until mButtonRetColor restores them. Tagged
		// buttons are toggles, and the switch below sets their colour.
		if(v.getTag() == null)
		{
			mButtonSelected = v;
			v.setBackgroundColor(Color.BLACK);
			v.postDelayed(mButtonRetColor, 200L);
		}
		
		switch(v.getId())
		{
			case R.id.watermarks:
				EditableImageBufferView.watermarks();
				break;
			case R.id.animation:
				// The tag holds the toggle state as the string "true" or "false": black when on,
				// transparent when off.
				if(v.getTag().equals("false"))
				{
					v.setBackgroundColor(Color.BLACK);
					v.setTag("true");
				}
				else
				{
					v.setTag("false");
					v.setBackgroundColor(mTransparentColor);
				}
				EditableImageBufferView.animation();
				break;
			case R.id.cancel:
				finishWorks();
				break;
			case R.id.save:
				if(isMountedSdCard())
				{
					// Opens the menu registered for the save button in onCreate;
					// onContextItemSelected handles the choice.
					v.showContextMenu();
				}
				else
				{
					standardAlertDialog(getString(2131099660),
					 getString(R.string.NoSdcard), null);
				}
				break;
			case R.id.maximize:
				// A "true" tag shows the full action bar and any other value the minimized one;
				// the view gets the size of whichever bar is now shown.
				if(v.getTag().equals("true"))
				{
					mLayoutBarAction.setVisibility(View.VISIBLE);
					mLayoutBarActionMin.setVisibility(View.GONE);
					EditableImageBufferView.actionBar(mLayoutBarAction.getWidth(),
					 mLayoutBarAction.getHeight());
				}
				else
				{
					mLayoutBarAction.setVisibility(View.GONE);
					mLayoutBarActionMin.setVisibility(View.VISIBLE);
					EditableImageBufferView.actionBar(mLayoutBarActionMin.getWidth(),
					 mLayoutBarActionMin.getHeight());
				}
				break;
			case R.id.change_image:
				EditableImageBufferView.changeBeforeAndAfter();
				break;
			// Reset and undo return early, so mButtonSelected is not updated for them.
			case R.id.reset:
				((EditableImageBufferView)mView).resetCanvas();
				return;
			case R.id.undo:
				((EditableImageBufferView)mView).undoCanvas();
				return;
			case R.id.drag:
			case R.id.grow:
			case R.id.shrink:
			case R.id.zoom:
				modeReset();
				modeSelected(v);
				break;
		}
		
		mButtonSelected = v;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Both items check the card again and save the buffer. The Runnable runs after the save,
		// dismisses the saving dialog and adds the image to the gallery. Every item returns true,
		// marking it handled.
		switch(item.getItemId())
		{
			case R.id.image_save_to_album:
				if(!isMountedSdCard())
				{
					standardAlertDialog(getString(2131099660),
					 getString(R.string.NoSdcard), null);
					break;
				}
				saveImageActionBuffer(new Runnable(){
					@Override
					public void run()
					{
						addToGallery();
						mDialogSaving.dismiss();
						standardAlertDialog(getString(R.string.SaveToAlbum),getString(R.string.SavedToAlbum),null);
					}
				});
				break;
			case R.id.image_send_by_email:
				if(!isMountedSdCard())
				{
					standardAlertDialog(getString(2131099660),
					 getString(R.string.NoSdcard), null);
					break;
				}
				saveImageActionBuffer(new Runnable(){
					@Override
					public void run()
					{
						mDialogSaving.dismiss();
						addToGallery();
						runEmailPicker();
					}
				});
				break;
		}
		return true;
	}
	
	/**
	 * reset the state after an orientation change
	 */
	@Override
	public void onOrientationChanged()
	{
		// Posted to the seek bar so it runs after the new layout. Removing the listener while
		// restoring the progress keeps the radius from being sent back to the view; a radius of
		// 0.35 gives progress 35.
		mSeekBar.post(new Runnable(){
			@Override
			public void run()
			{
				EditableImageBufferView.distortionsBar(mLayoutBarDeform.getWidth(),mLayoutBarDeform.getHeight());
				EditableImageBufferView.actionBar(mLayoutBarAction.getWidth(),mLayoutBarAction.getHeight());
				mSeekBar.setOnSeekBarChangeListener(null);
				mSeekBar.setProgress((int)(EditableImageBufferView.getRadius()*100));
				mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);
			}
		});
	}
	
	/**
	 * passes the bar sizes to the view once the layout is known
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		try
		{
			// Any exception while reading the bar sizes shows an error dialog that closes the
			// screen.
			EditableImageBufferView.distortionsBar(mLayoutBarDeform.getWidth(),mLayoutBarDeform.getHeight());
			EditableImageBufferView.actionBar(mLayoutBarAction.getWidth(),mLayoutBarAction.getHeight());
		}
		catch(Exception e)
		{
			standardAlertDialog(getString(2131099660),getString(R.string.TechnicalError),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}});
		}
	}
	
	@Override
	protected void initSeekbarListener()
	{
		mSeekbarListener = new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			 boolean fromUser)
			{
				// Maps progress to a radius by dividing by 100, so progress 50 sends 0.5.
				float radius = (float)progress/100;
				EditableImageBufferView.seekbar(radius);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};
	}
	
	/**
	 * The current activity is being started. This has to do all start up.
	 * @param savedInstanceState
	 * 			Bundle used to restore the previous state.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreateDefault(savedInstanceState);

		try
		{
			setContentView(R.layout.image);
			
			// The listener must exist before it is attached on the next lines, or the seek bar
			// would get null.
			initSeekbarListener();
			mSeekBar = (SeekBar)findViewById(R.id.seekbar);
			mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);
			
			mLayoutBarDeform = (LinearLayout)findViewById(R.id.bar_deform);
			mLayoutBarAction = (LinearLayout)findViewById(R.id.bar_action);
			mLayoutBarActionMin = (LinearLayout)findViewById(R.id.bar_action_min);
			
			mGrow = (ImageView)findViewById(R.id.grow);
			mDrag = (ImageView)findViewById(R.id.drag);
			mShrink = (ImageView)findViewById(R.id.shrink);
			mZoom = (ImageView)findViewById(R.id.zoom);
			
			mLayoutBarDeform.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarAction.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarActionMin.getBackground().setAlpha(ALPHA_DEFAULT);
			
			// Drag becomes the starting mode; the mode is static, so it can be set before the view
			// exists.
			modeSelected(mDrag);
	
			// The view edits the bitmap held in BitmapStorage, which onDestroy resets.
			mView = new EditableImageBufferView(this,BitmapStorage.get(),false);
			
			// set it as the views draw canvas
			LinearLayout renderer = (LinearLayout)findViewById(R.id.renderer);
			renderer.addView(mView);
			
			registerForContextMenu(findViewById(R.id.save));
			
			RelativeLayout adcontainer = (RelativeLayout)findViewById(R.id.adsContainer);
			ad = new ZmAdView(this);
			ad.startShowAd(adcontainer);
		}
		catch(Exception e)
		{
			// Setup failures are only logged, so the screen may stay partly built; this is why
			// onDestroy checks for null.
			Log.e(PSSApp.LOG_TAG,"error",e);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(ad != null)
		{
			ad.release();
		}
		if(mView != null)
		{
			((EditableImageBufferView)mView).onDestroy();
		}
		// Storage is cleared after the view's own cleanup has run.
		BitmapStorage.reset();
		super.onDestroyDefault();
	}
}
