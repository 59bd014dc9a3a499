/*
 * Exercises the entrepreneur profile pages reached from the hub's menu. Hub writes a signed-in
 * student's prefs, Hub.open shows the hub, and AppDriver.follow takes up each activity the app
 * starts next. Results are read both from the screens and from standIn.server's store, so a save
 * is checked where it lands and not only on screen. Views filled from the backend are polled with
 * StandIn.waitFor before asserting. editForm gathers the steps that reach Diego's edit form, and
 * MediaScanner is registered as the MediaStore provider so the photo chooser can be started.
 */
package com.melralor.unab.entrepreneurprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntrepreneurProfileJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void myProfileShowsTheSavedDetails() throws Exception {
        Hub.signInDiego();
        Activity hub = Hub.open();
        shadowOf(hub).clickMenuItem(R.id.menu_profile);
        // The menu item starts the profile activity, and follow returns it.
        Activity profile = AppDriver.follow();
        TextView startup = profile.findViewById(R.id.startup_name);
        // The fields are filled from the backend after the activity shows, so a non-empty startup
        // name marks them as loaded.
        StandIn.waitFor(() -> startup.getText().length() > 0);
        String texts = AppDriver.visibleTexts(profile);
        assertEquals("EcoRuta", startup.getText().toString());
        assertTrue(texts, texts.contains("contacto@ecoruta.example"));
        assertTrue(texts, texts.contains("Santiago"));

        profile.findViewById(R.id.startup_phone).performClick();
        // Tapping the phone starts a dial intent whose data is the tel: URI of the saved number,
        // spaces included.
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+56 2 2345 6789", dial.getData().toString());
        // A long click on the email copies it to the clipboard instead of starting an activity.
        profile.findViewById(R.id.startup_email).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contacto@ecoruta.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void registeringFromTheCardSavesAndShowsTheNewProfile() throws Exception {
        // Ana's status flag is 0, so the profile menu opens the card with its registration link
        // instead of the details.
        Hub.signInAna();
        Activity hub = Hub.open();
        shadowOf(hub).clickMenuItem(R.id.menu_profile);
        Activity card = AppDriver.follow();
        card.findViewById(R.id.txt_profile_detail).performClick();
        Spinner city = card.findViewById(R.id.zone);
        // The form is filled only once the city spinner has its adapter, which marks its lists as
        // loaded.
        StandIn.waitFor(() -> city.getAdapter() != null);
        ((EditText) card.findViewById(R.id.startup)).setText("Huerto Urbano");
        ((EditText) card.findViewById(R.id.description)).setText("Huertos en azoteas de Santiago.");
        card.findViewById(R.id.edit_btn).performClick();

        // Saving starts the details page and shows a toast, and both are checked right after.
        Activity details = AppDriver.follow();
        assertEquals("Tu perfil de emprendedor fue guardado", ShadowToast.getTextOfLatestToast());
        TextView startup = details.findViewById(R.id.startup_name);
        StandIn.waitFor(() -> startup.getText().length() > 0);
        assertEquals("Huerto Urbano", startup.getText().toString());
        // The test never touches the city spinner, so Santiago is the selection it already held.
        assertEquals("Santiago", ((TextView) details.findViewById(R.id.startup_city)).getText().toString());
    }

    /** The edit form of a registered entrepreneur, opened from the details' menu. */
    private static Activity editForm() throws InterruptedException {
        // The edit menu item is clicked only after the details have loaded, and the form is
        // returned only once its city spinner is filled.
        Hub.signInDiego();
        shadowOf(Hub.open()).clickMenuItem(R.id.menu_profile);
        Activity profile = AppDriver.follow();
        TextView startup = profile.findViewById(R.id.startup_name);
        StandIn.waitFor(() -> startup.getText().length() > 0);
        // The edit form opens inside the same activity, which is why profile is searched for the
        // spinner and returned as the form.
        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        Spinner city = profile.findViewById(R.id.zone);
        StandIn.waitFor(() -> city.getAdapter() != null);
        return profile;
    }

    @Test
    public void theFormRefusesAnEmptyStartupNameAndAMalformedEmail() throws Exception {
        Activity form = editForm();
        EditText startup = form.findViewById(R.id.startup);
        // A name made of a single space counts as empty, so the required-fields alert shows.
        startup.setText(" ");
        form.findViewById(R.id.edit_btn).performClick();
        assertEquals("Debe ingresar los campos marcados como obligatorios *",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        startup.setText("EcoRuta 2");
        ((EditText) form.findViewById(R.id.mail)).setText("contacto.ecoruta.example");
        // With a name set, the email without an @ is what fails next, and it raises the
        // invalid-email alert.
        form.findViewById(R.id.edit_btn).performClick();
        assertEquals(form.getString(R.string.emailid_not_valid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Idling the main looper runs any queued start, so the null below means nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The store still holds the old startup name for user 1701, so neither refused attempt
        // saved anything.
        assertEquals("EcoRuta", standIn.server.getStore().find("entrepreneurProfiles", "userId", "1701").getString("startupName"));
    }

    @Test
    public void anEmailWithASubdomainIsSaved() throws Exception {
        Activity form = editForm();
        ((EditText) form.findViewById(R.id.mail)).setText("diego@alumnos.unab.cl");
        // An address with a further dotted part after the @ must pass the email check and be
        // saved.
        form.findViewById(R.id.edit_btn).performClick();
        TextView email = AppDriver.follow().findViewById(R.id.startup_email);
        StandIn.waitFor(() -> email.getText().toString().equals("diego@alumnos.unab.cl"));
    }

    @Test
    public void aPickedPhotoIsCroppedUploadedAndSavedWithTheProfile() throws Exception {
        // An 800 by 600 green PNG in the cache directory plays the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This is registered before the form opens, so the chooser's call to MediaStore reaches
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity form = editForm();
        // Camera permission is granted before the photo link is tapped, because that tap starts
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.txt_edit).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The chooser's result carries the file URI of the picture, as a gallery pick would.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(form).getNextStartedActivity();
        Activity crop = AppDriver.show(cropIntent);
        // The crop activity's own result code and intent are handed back to the form, as the app
        // expects from the crop step.
        shadowOf(form).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // After the crop the form saves and starts the next page; once follow has shown it, the
        // store is read.
        AppDriver.follow();
        String link = standIn.server.getStore().find("entrepreneurProfiles", "userId", "1701").getString("imgUrl");
        // The saved link is the upload address taken from the system property, followed by an id
        // query.
        assertTrue(link, link.startsWith(System.getProperty(ImageUpload.UPLOAD_PROPERTY) + "?id="));
        JSONObject image = standIn.server.getStore().list("uploadedImages").getJSONObject(0);
        byte[] data = Base64.getDecoder().decode(image.getString("data"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The upload is 400 by 500 although the picture is 800 by 600, so these sizes come from
        // the crop and not from the picked file.
        assertEquals(400, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
    }

    /**
     * The device's media scanner, as far as the chooser needs it: a target SDK below 30 has the
     * camera's file:// output scanned into a content URI when the chooser starts.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
