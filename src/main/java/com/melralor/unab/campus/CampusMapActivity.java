package com.melralor.unab.campus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.campus.model.CampusModel;
import com.melralor.unab.campus.model.CampusVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @category ACTIVITY OF MAPS VIEW
 */
public class CampusMapActivity extends FragmentActivityMelralor {
	
	private static final String SCREEN_NAME = "CAMPUS DETAIL";
	/** Variable to hold the position that the list is selected **/
	static int position;
	
	/** Utilities to Manage context**/
	public static Context context;
	
	/** Map Fragment (Created Dynamically) **/
	private CampusMapFragment mapFragment1;
	
	/** To hold the information of points in the Map	 */
	static ArrayList<LatLng> CampusListLatLong;
	/** To hold the descriptions of the points in the Map	 */
	static ArrayList<String> CampusListName;
	static double latitude;//Latitud
	static double longitude;//Longitud
	
	/** To hold the information for campus	 */
	public static CampusVO campusSelected;
	
	private String key;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.main_activity);

		// Get extras passed from the campus list Fragment.
		Bundle args = getIntent().getExtras();
		if (args != null){
			// Static, so without extras the position from the previous launch is reused and key
			// stays null.
			position  	= 	args.getInt("position");
			key = args.getString("key");
		}
		CampusListLatLong 	= 	new ArrayList<LatLng>();
		CampusListName	  	=	new ArrayList<String>();
		// The static point lists are filled before the map fragment is added.
		setMapPoints(position);
		// Begin the fragment transaction.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mapFragment1 ==null){
			mapFragment1	= 	new CampusMapFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("campusListPosition", position);
		transaction.replace(R.id.main_container, mapFragment1);
		
		// Make the transaction.
		transaction.commit();			
		
	}
	
	/**
	 * Loads the selected campus, its coordinates and its map points.
	 */
	public void setMapPoints(int position) {
		List<CampusVO> listMaps= CampusModel.getInstance().getCampusList(key);
		CampusMapActivity.CampusListLatLong.clear();
		CampusMapActivity.CampusListName.clear();
		// With an empty list, latitude, longitude and campusSelected keep their previous values.
		// Otherwise position must be a valid index.
		if (listMaps.size()>0) {			
			// Coordinates are stored as strings. A malformed value throws NumberFormatException,
			// and a null one throws as well. An empty value leaves the previous coordinate.
			if (!listMaps.get(position).getLatitude().isEmpty()) {
				CampusMapActivity.latitude = Double.parseDouble(listMaps.get(position).getLatitude());
			}
			if (!listMaps.get(position).getLongitude().isEmpty()) {
				CampusMapActivity.longitude = Double.parseDouble(listMaps.get(position).getLongitude());
			}
			campusSelected = listMaps.get(position);			
			ArrayList<HashMap<String, String>> points = listMaps.get(position).getMappoints();
			if (points!=null && points.size()>0) {					
				for (HashMap<String, String> point : points) {						
					if (point.get("lat").isEmpty() || point.get("long").isEmpty()) {
						continue;
					}
					CampusListLatLong.add(new LatLng(Double.parseDouble(point.get("lat")),
							Double.parseDouble(point.get("long"))));
					// Each name is added at the same index as its coordinate, so the two lists
					// stay parallel. A point without a description adds null.
					CampusListName.add(point.get("description"));	
				}
			}
		}	
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {}

	@Override
	public void removeModel() {}
}
