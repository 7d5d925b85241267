/*
 * Application class whose startup only runs the PSSLibApp base setup.
 */
package com.rentezo;

import com.rentezo.vps.PSSLibApp;

public class PSSApp extends PSSLibApp {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
