/*
 * Shows the details of one directory entry, received as a DirectoryVO under the "DIRECTORY"
 * argument. It sets the action bar title, fills the name, position, email, phone and office-hours
 * fields, and loads a round photo with Glide. Tapping the email or phone field starts a mail
 * chooser or the dialer. Either tap does nothing when its value is empty.
 */
package com.melralor.unab.directory;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.directory.model.DirectoryVO;

import de.hdodenhof.circleimageview.CircleImageView;

public class DirectoryDetailFragment extends FragmentMelralor {
	private static final String SCREEN_NAME  = "DIRECTORY DETAIL";
	private DirectoryVO directoryVO;

	/**
	 * Static, so every instance shares the last action bar assigned in onCreateView.
	 */
	public static ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.directory_detail_normal_p_style1, container , false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		screenName = SCREEN_NAME;
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.directory_detail);
		mActionBar.setSubtitle(null);

		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.directory_detail);

		// The cast assumes the caller stored a DirectoryVO under this key.
		directoryVO = (DirectoryVO) getArguments().get("DIRECTORY");

		TextView name = (TextView) view.findViewById(R.id.directory_detail_name_textview);
		TextView postion = (TextView) view.findViewById(R.id.directory_detail_position_textview);
		TextView email= (TextView)view.findViewById(R.id.directory_result_email);
		TextView phone = (TextView) view.findViewById(R.id.directory_result_phone1);
		TextView attention = (TextView) view.findViewById(R.id.directory_result_attention);
		CircleImageView image = (CircleImageView) view.findViewById(R.id.directory_result_image);

		name.setText(directoryVO.getName());
		postion.setText(directoryVO.getPosition());
		email.setText(directoryVO.getEmail());
		phone.setText(directoryVO.getPhone1());
		attention.setText(directoryVO.getOfficeHours());

		// A non-empty URL is loaded with the default picture as placeholder and error fallback. A
		// null or empty URL loads the default picture directly.
		if(directoryVO.getImageUrl() != null && !directoryVO.getImageUrl().equals("")) {
			Glide.with(getContext())
					.load(directoryVO.getImageUrl())
					.fitCenter()
					.error(R.drawable.user_image)
					.placeholder(R.drawable.user_image)
					.into(image);
		} else {
			Glide.with(getContext())
					.load(R.drawable.user_image)
					.fitCenter()
					.error(R.drawable.user_image)
					.placeholder(R.drawable.user_image)
					.into(image);
		}

		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (directoryVO.getEmail().toString().equals("")) {
					return;
				}
				String[] to = new String[]{directoryVO.getEmail().toString()};
				// Builds a send intent with the address list in EXTRA_EMAIL and shows it through a
				// chooser with a localized title.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("text/plain");

				emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
				try {
					getActivity().startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.course_detail_choose_email)));
				} catch (android.content.ActivityNotFoundException ex) {
					// Reached when no app can handle the chooser; a short toast is shown instead.
					Toast.makeText(getActivity(), getActivity().getString(R.string.error_send_email), Toast.LENGTH_SHORT).show();
				}
			}
		});

		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(directoryVO.getPhone1().toString().equals("")){
					return;
				}
				// Prefixes the stored number with the tel scheme, so "123" becomes "tel:123".
				String phoneNumber = "tel:" + directoryVO.getPhone1();
				Uri phoneUri = Uri.parse(phoneNumber);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
				try {
					getActivity().startActivity(phoneIntent);
				} catch (ActivityNotFoundException ex) {
					// No dialer on this device; the tap does nothing.
				}
			}
		});
		return view;
	}
}
