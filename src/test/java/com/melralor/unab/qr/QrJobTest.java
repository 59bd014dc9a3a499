/*
 * Checks what the QR reader does with each kind of code. Each test signs in, grants the camera
 * permission, opens the reader from the dashboard's button and feeds a code straight to the
 * decoder view. It then checks the outcome: a toast built from the backend's answer, a started web
 * page, or the reader finishing. Answers arrive through the main looper, so toasts are awaited
 * with StandIn.waitFor.
 */
package com.melralor.unab.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.utils.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Signs in as the student, opens the reader from the dashboard's QR button and shows it a code. */
    private static QrActivity scan(String code) throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // The permission is granted before the click, so opening the reader needs no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.dash_qr_btn).performClick();
        QrActivity reader = (QrActivity) AppDriver.follow();
        ((QRCodeReaderView) reader.findViewById(R.id.qrdecoderview)).readCode(code);
        return reader;
    }

    @Test
    public void attendanceCodeRegistersTheAttendance() throws Exception {
        QrActivity reader = scan("A-EV100");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Asistencia registrada: Feria de empleo UNAB", ShadowToast.getTextOfLatestToast());
        // An accepted attendance leaves the reader open for another scan, unlike the NOK case
        // below.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void codeWithABarIsAnEventCode() throws Exception {
        // A code with a bar gives an enrolment toast for another event, instead of the attendance
        // toast the plain code gives.
        scan("EV101|INSCRIPCION");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Inscripción registrada: Charla de bienvenida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodeOpensItsPageInTheWebView() throws Exception {
        scan("CASINO-MENU");
        Intent page = AppDriver.nextStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // This code is not answered with a toast. Its page on the local backend is passed to
        // WebviewActivity in the URL extra.
        assertEquals("http://127.0.0.1/casino/menu", page.getStringExtra("URL"));
    }

    @Test
    public void nokShowsTheServerMessageAndClosesTheReader() throws Exception {
        QrActivity reader = scan("SALA-PROFESORES");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Este código no está disponible para tu perfil", ShadowToast.getTextOfLatestToast());
        // A NOK answer does two things: it shows the server's text and it finishes the reader.
        assertTrue(reader.isFinishing());
    }
}
