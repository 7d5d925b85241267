/*
 * Runnable that hides the button while the buffer view reports dual-view mode and shows it
 * otherwise, reading the mode only when it runs.
 */
package com.rentezo.vps.views;

import android.view.View;

class BufferVisibilityTask implements Runnable {
    
	final EditableImageBufferView bufferView;
    final View button;
    
	BufferVisibilityTask( EditableImageBufferView editableImageBufferView, View buttonView ) {
	    
		bufferView = editableImageBufferView;
	    button = buttonView;
	}
	
	public void run()
	{
	    button.setVisibility(bufferView.isDualViewMode() ? View.GONE : View.VISIBLE);
	}
}
