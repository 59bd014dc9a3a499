/*
 * Binds each EmergencyTelephoneVO to a row showing a name, an email and two phones, and makes the
 * email and phone areas tappable. getView inflates the row layout once and caches its views in a
 * ViewHolder stored as the view's tag, so recycled rows skip findViewById. Tapping the email opens
 * a chooser for a send intent addressed to it. Tapping a phone opens the dialer with that number.
 */
package com.melralor.unab.emergencytelephone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.unab.R;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneVO;

import java.util.List;

@SuppressWarnings("unused")
public class EmergencyTelephoneAdapter extends ArrayAdapter<EmergencyTelephoneVO> {
	/**
	 * Row layout resource id given to the constructor; it is inflated for each new row.
	 */
	private int layout;
	private Context context;

	public EmergencyTelephoneAdapter(Context context, List<EmergencyTelephoneVO> results, int layoutId) {
		super(context, layoutId, results);
		this.layout = layoutId;
		this.context = context;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// Inflated against the parent but not attached to it, because ListView adds the row
			// itself.
			v = LayoutInflater.from(getContext()).inflate(layout, p, false);			
			holder.mEmail = (TextView) v.findViewById(R.id.emergency_email);
			holder.mPhone1 = (TextView) v.findViewById(R.id.emergency_phone1);
			holder.mName = (TextView) v.findViewById(R.id.emergency_name);
			holder.mPhone2 = (TextView) v.findViewById(R.id.emergency_phone2_text);			
			holder.email = (LinearLayout) v.findViewById(R.id.emergency_email_img);			
			holder.phone1 = (LinearLayout) v.findViewById(R.id.emergency_phone1_img);
			holder.phone2 = (LinearLayout) v.findViewById(R.id.emergency_result_phone2);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}		
		final EmergencyTelephoneVO item = getItem(pos);		
		holder.mEmail.setText(item.getEmail());
		holder.mName.setText(item.getName());
		holder.mPhone1.setText(item.getPhone1());
		holder.mPhone2.setText(item.getPhone2());		
		// An empty email or second phone hides its tap area. The else branches must set VISIBLE
		// again because rows are recycled.
		if(item.getEmail().toString().equals("")){
			holder.email.setVisibility(View.GONE);
		}else{
			holder.email.setVisibility(View.VISIBLE);
		}
		if(item.getPhone2().toString().equals("")){
			holder.phone2.setVisibility(View.GONE);
		}else{
			holder.phone2.setVisibility(View.VISIBLE);
		}		
		// Listeners are set on every bind, so a recycled row acts on its current item rather than
		// the one it was created for.
		holder.email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item.getEmail().toString().equals("")){
					return;
				}
				String[] recipients = {item.getEmail().toString()};
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
				// If no app can handle the chooser, ActivityNotFoundException is caught and shown
				// as a short toast.
				try {
					getContext().startActivity(Intent.createChooser(
							emailIntent,getContext().getString(R.string.course_detail_choose_email)));	
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getContext(),
							getContext().getString(R.string.error_send_email),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.phone1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// phone1 has no visibility toggle, so its area always shows, and an empty number
				// makes a tap do nothing.
				if(item.getPhone1().toString().equals("")){
					return;
				}
				Uri number = Uri.parse("tel:" + item.getPhone1());
				// ACTION_DIAL only fills in the dialer and does not place the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				getContext().startActivity(callIntent);
			}
		});
		
		holder.phone2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(item.getPhone2().toString().equals("")){
					return;
				}
				Uri number = Uri.parse("tel:" + item.getPhone2());
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				getContext().startActivity(callIntent);
			}
		});
		
		return v;
	}
	private static class ViewHolder {

		TextView mEmail;
		TextView mPhone1;
		TextView mName;
		TextView mPhone2;
		LinearLayout email;
		LinearLayout phone1;
		LinearLayout phone2;
	}	 
}
