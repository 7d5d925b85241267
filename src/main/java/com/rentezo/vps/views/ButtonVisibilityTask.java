/*
 * Runnable that sets the button GONE while the EditableImageView is in dual-view mode and VISIBLE
 * otherwise, checked when it runs.
 */
package com.rentezo.vps.views;

import android.view.View;

class ButtonVisibilityTask implements Runnable {
    
	final EditableImageView view;
    final View button;
    
	ButtonVisibilityTask(EditableImageView editableImageView, View buttonView) {
		view = editableImageView;
	    button = buttonView;
	}
	
	public void run()
	{
	    button.setVisibility(view.isDualViewMode() ? View.GONE : View.VISIBLE);
	}
}
