/*
 * Plain enum of three touch-mode constants with no fields or methods.
 */
package com.rentezo.vps.views;

enum TouchMode {
	None,
	Move,
	Grow;
}
