/*
 * Holds string keys for the campus feature: client and action names for requests and field names
 * for campus entries and their map points.
 */
package com.melralor.unab.campus;

public class CampusConstants {
	
	
	public static final String MAPS_CLIENT 			= "mapsCampusListClient ";//$NON-NLS-1$
	public static final String MAPS_RESPONSE_CLIENT = "mapsResponseClient";//$NON-NLS-1$
	public static final String GET_CAMPUS_LIST 		= "GET_CAMPUS_LIST";//$NON-NLS-1$
	
	public static final String CAMPUS_LIST			= "campusList";//$NON-NLS-1$
	public static final String MAPS_LIST			= "maps";//$NON-NLS-1$	
	public static final String KEY_NAME 			= "name";//$NON-NLS-1$
	/**
	 * Same names CampusMapActivity reads from each map point entry.
	 */
	public static final String KEY_LAT 				= "lat";//$NON-NLS-1$
	public static final String KEY_LONG 			= "long";//$NON-NLS-1$
	public static final String KEY_MAPPOINTS		= "mappoints";//$NON-NLS-1$
		

}
