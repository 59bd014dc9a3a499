/*
 * Opens the first back-facing camera through the deprecated Camera.open call.
 */
package com.melralor.unab.qr.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  @SuppressWarnings("deprecation")
  public Camera open() {
    return Camera.open();
  }

}
