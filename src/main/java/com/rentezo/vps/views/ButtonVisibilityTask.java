package com.rentezo.vps.views;

import android.view.View;

class ButtonVisibilityTask implements Runnable {
    
	final EditableImageView view;
    final View button;
    
	ButtonVisibilityTask(EditableImageView editableImageView, View redView) {
		view = editableImageView;
	    button = redView;
	}
	
	public void run()
	{
	    button.setVisibility(view.isDualViewMode() ? View.GONE : View.VISIBLE);
	}
}
