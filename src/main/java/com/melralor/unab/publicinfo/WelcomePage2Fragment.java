/*
 * Second welcome screen. Its next button records in the app's private preferences that the first
 * launch is over, then opens PublicInfoActivity. On HONEYCOMB or later, a touch listener dims the
 * button while it is pressed.
 */
package com.melralor.unab.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;

public class WelcomePage2Fragment extends FragmentMelralor{

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				
			Intent intent = new Intent(getActivity(), PublicInfoActivity.class);

			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Stored in the package-named preferences file. commit writes synchronously, so the
			// flag is saved before the next screen starts.
			editor.putBoolean("firstTime", false);
			editor.commit();

			startActivity(intent);

		}
	};

	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// The button is at half opacity while the finger is down, and UP or CANCEL
				// restores full opacity.
				v.setAlpha((float) 0.5);
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha((float) 1);
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.welcome_wizard2_normal_p_style1, container, false);
		final Button next = (Button)v.findViewById(R.id.welcome2_next);
		next.setOnClickListener(onClickListener);

		accessibilityFragmentNameScreen((AppCompatActivity)getActivity(), R.string.access_welcome2_desc);

		// The touch feedback relies on setAlpha, which needs API 11 (HONEYCOMB), so older devices
		// get the plain button.
		if (Constants.API >= Build.VERSION_CODES.HONEYCOMB) {
			next.setOnTouchListener(onTouch);
		}

		return v;
	}

}
