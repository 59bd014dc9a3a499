/*
 * Runs the two QR network calls and handles their replies for QrActivity. executeTask stores the
 * action and starts the request, and the mashup callbacks then branch on that stored action. Every
 * outcome dismisses QrActivity's shared progress dialog when it exists. A parsed reply also clears
 * QrActivity.isRead, then opens a URL in WebviewActivity, shows a message, or finishes the
 * activity given through setActivity.
 */
package com.melralor.unab.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melralor.unab.R;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.unab.utils.WebviewActivity;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRTastk extends MelralorTask {

	/**
	 * executeTask remembers this so the later callbacks know which reply format to parse.
	 */
	private Action action;
	/**
	 * Must be set through setActivity before a NOK reply arrives, because that branch calls finish
	 * on it.
	 */
	private Activity activity;
	
	public QRTastk(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String func, HashMap<String, Object> params) {
		
		this.action = action;

		switch (action) {

			case QR:
				callMashup(func, params);
				break;

			case QR_EVENT:
				callMashup(func, params);
				break;
		}

		// Returns false for both actions.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);

		if(this.response != null) {
			
			JSONObject body;

			switch (action) {

				case QR:

					if(QrActivity.mProgressDialog != null) {
						QrActivity.mProgressDialog.dismiss();
					}

					// Cleared so that QrActivity accepts the next decoded code.
					QrActivity.isRead=false;

					try {
						body = this.response.getJSONObject(QRConstants.QR_RESPONSE);

						// A missing response object leaves "ERR", which falls to the default
						// branch. A missing "status" throws JSONException, which shows the default
						// error.
						String status = "ERR";

						if(body != null) {
							status = body.getString("status");
						}

						switch (status) {
							case "OK":
								// An OK reply without a url does nothing more, and the scanner
								// keeps its preview stopped.
								String urlToDirect = getStringFromJSON(body, "url", null);

								if(urlToDirect != null) {

									if(!urlToDirect.startsWith("https://") && !urlToDirect.startsWith("http://")) {
										urlToDirect = "http://" + urlToDirect;
									}

									Intent intent = new Intent(getContext(), WebviewActivity.class);
									intent.putExtra("URL", urlToDirect);
									intent.putExtra("title", "QR");
									getContext().startActivity(intent);
								}

								break;
							case "NOK":
								String message = getStringFromJSON(body, "message", getContext().getString(R.string.defaultError));
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								// A NOK reply closes the scanner after the toast.
								activity.finish();
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}

					break;

				case QR_EVENT:

					if(QrActivity.mProgressDialog != null) {
						QrActivity.mProgressDialog.dismiss();
					}

					QrActivity.isRead=false;

					try {
						// The attendance reply is wrapped under a different key than the QR lookup
						// reply.
						body = this.response.getJSONObject("eventsPortalRegistrationResponse");

						String status = "ERR";

						if(body != null) {
							status = body.getString("status");
						}

						switch (status) {
							// Unlike NOK, an OK registration only shows the message and leaves the
							// activity open.
							case "OK":
								String message = getStringFromJSON(body, "message", getContext().getString(R.string.defaultError));
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								break;
							case "NOK":
								message = getStringFromJSON(body, "message", getContext().getString(R.string.defaultError));
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								activity.finish();
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getContext().getString(R.string.defaultError));
					}

					break;
			}

		}

	}
	
	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);

		// Both actions dismiss the dialog on failure; isRead is left set until QrActivity resumes.
		if((Action.QR == action || Action.QR_EVENT == action) && QrActivity.mProgressDialog != null) {
			QrActivity.mProgressDialog.dismiss();
		}
	}

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		super.mashupFinishedWithError(error);

		// Same dismissal as on the network-error path, here for an error reply.
		if((Action.QR == action || Action.QR_EVENT == action) && QrActivity.mProgressDialog != null) {
			QrActivity.mProgressDialog.dismiss();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
