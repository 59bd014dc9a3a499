/*
 * Stand-in for the camera QR reader view of the old QRCodeReaderView 1.x library (zxing), which
 * the app kept inside its qr package and which no registry serves (Maven Central has only the
 * 2.x API, without getCameraManager or the camera callbacks). The camera is a device: this view
 * shows no preview and decodes nothing; readCode hands the activity a code through the listener,
 * as the decoder would, while the preview runs.
 */
package com.melralor.unab.qr;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    /**
     * What the reader reports to its activity.
     */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /**
     * Starts and stops the preview; while it is stopped no code is reported.
     */
    public static class CameraManager {

        private boolean previewing;

        public void startPreview() {
            previewing = true;
        }

        public void stopPreview() {
            previewing = false;
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * The code in front of the camera: reported to the listener when the preview runs.
     */
    public void readCode(String text) {
        if (listener != null && cameraManager.previewing) {
            listener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
