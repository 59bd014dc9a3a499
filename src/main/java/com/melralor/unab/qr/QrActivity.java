/*
 * Camera QR scanner screen. Each decoded code is accepted once: the isRead flag blocks further
 * reads, the preview stops and a progress dialog shows while QRTastk sends the code to one of two
 * services, chosen by the code's shape. The dialog, decoder view, flag and context are static so
 * that QRTastk can reach them. onResume restarts the preview and reopens the scanner, and
 * onDestroy clears the statics only for the instance that set them.
 */
package com.melralor.unab.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.widget.Toast;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.TypefaceSpan;

import java.util.HashMap;

public class QrActivity extends FragmentActivityMelralor implements QRCodeReaderView.OnQRCodeReadListener {

	private static final String SCREEN_NAME = "QR READER";
	/**
	 * These static fields are shared with QRTastk, and each onCreate overwrites them with the
	 * newest instance's objects.
	 */
	public static ProgressDialog mProgressDialog;
	public static QRCodeReaderView mydecoderview;
	public static boolean isRead;

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan);

		context = this;

		SpannableString title = new SpannableString(getString(R.string.qr_title));
		title.setSpan(new TypefaceSpan(this), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(title);
		
		isRead = false;

		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		// The dialog is indeterminate and not cancelable, so only code can close it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.sending));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
	}

	// Called when a QR is decoded "text" is the decoded QR
	@Override
	public void onQRCodeRead(final String text, PointF[] points) {

		// Reads that arrive while the flag is set are ignored. QRTastk, showAlert's button or
		// onResume clears it.
		if(!isRead) {

			isRead=true;
			mProgressDialog.show();
			mydecoderview.getCameraManager().stopPreview();

			// A null or empty text leaves the dialog shown and the flag set until onResume.
			if(text != null && !text.equals("")) {

				String[] spl = text.split(":");

				// Codes that start with "A" or "R", or that hold a "|", go to event attendance
				// registration. For example, "R42" or "x|y" take this branch, while "S42" is sent
				// as a serviceId for a URL lookup.
				if(text.startsWith("A") || text.startsWith("R") || text.contains("|")) {

					QRTastk task = new QRTastk(this);
					task.setActivity(this);

					HashMap<String, Object> extras = new HashMap<>();
					SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					// Preference values that are missing are sent as null.
					extras.put("userId", sp.getString("userId", null));
					extras.put("userNC", sp.getString("userNC", null));
					extras.put("lang", "es");
					extras.put("roleId", sp.getString("profile", null));
					extras.put("userName", sp.getString("name", null));
					extras.put("qrCode", text);

					// The returned boolean is ignored, and results arrive through QRTastk's
					// callbacks.
					task.executeTask(Action.QR_EVENT, "eventsPortalRegistrationAttendanceClient", extras);

				} else {

					QRTastk task = new QRTastk(this);
					task.setActivity(this);

					HashMap<String, Object> extras = new HashMap<>();
					SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					extras.put("userId", sp.getString("userId", null));
					extras.put("userNC", sp.getString("userNC", null));
					extras.put("lang", "es");
					extras.put("roleId", sp.getString("profile", null));
					extras.put("serviceId", text);

					task.executeTask(Action.QR, "QRgetURLClient", extras);

				}
			}

		}

	}

	@Override
	public void cameraNotFound() {
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}

	private HashMap<String, String> getActionMap(String text) {

		HashMap<String, String> values = new HashMap<>();
		// Splits on ':' or ';' and pairs each key with the next part, keys lowercased. For
		// example, "TO:x;SUB:y" gives {to=x, sub=y}. An odd part count makes parts[i+1] throw, and a
		// repeated key keeps its last value.
		String[] parts = text.split(":|;");

		for(int i = 0; i < parts.length; i+=2) {
			values.put(parts[i].toLowerCase(), parts[i+1]);
		}

		return values;
	}

	private Intent getURLToStart(String intentUri) {

		if(!intentUri.startsWith("https://") && !intentUri.startsWith("http://")) {
			intentUri = "http://" + intentUri;
		}

		if(android.util.Patterns.WEB_URL.matcher(intentUri).matches()) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
		}

		return null;
	}

	private void showAlert(String text) {

		// The alert is not cancelable, so OK is the only way out. OK reopens the scanner by
		// clearing isRead and restarting the preview.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

				isRead=false;

				mydecoderview.getCameraManager().startPreview();
			}
		});

		builder.setCancelable(false);
		builder.setMessage(text);
		mProgressDialog.dismiss();
		builder.show();
	}

	private void sendEmail(String email, String subject, String body) {

		mProgressDialog.dismiss();

		// The address is lowercased, and the chooser lets the user pick a mail app. A device with
		// none shows an error toast instead of crashing.
		String[] mailto = { email.toLowerCase() };
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setData(Uri.parse("mailto:"));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		try {
			startActivity(Intent.createChooser(sendIntent, getString(R.string.course_detail_choose_email)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mydecoderview.getCameraManager().startPreview();

		// isRead is reset only while the dialog exists, which is from onCreate until this
		// instance's onDestroy.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			isRead=false;
		}
	}

	@Override
	protected void onPause() { 
		super.onPause();
		mydecoderview.getCameraManager().stopPreview();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the statics. Clearing them only when context
		// is this instance keeps an older instance's destroy from wiping the newer one's dialog
		// and view.
		if(context == this) {
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			mydecoderview = null;
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
	}

	@Override
	public void removeModel() {
	}

}
