/*
 * Contract for obtaining an opened Camera instance.
 */
package com.melralor.unab.qr.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    Camera open();
}
