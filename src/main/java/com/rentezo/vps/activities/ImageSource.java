/*
 * Names the two sources startPicker chooses between, read from the launching intent's "type"
 * extra.
 */
package com.rentezo.vps.activities;

public enum ImageSource {
    CAMERA, GALLERY
}
