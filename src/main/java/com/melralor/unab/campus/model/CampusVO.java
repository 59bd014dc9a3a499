/*
 * Serializable value object for one campus: a name, a longitude and latitude kept as strings, and
 * a list of map points, each a string-to-string map. Being Serializable lets it be written inside
 * CampusModel's cached lists.
 */
package com.melralor.unab.campus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CampusVO  implements Serializable {

	private static final long serialVersionUID = -6119557546680698446L;
	
	private String campasName;
	private String longitude;
	private String latitude;
	/**
	 * The getter and setter hand this list over by reference.
	 */
	private ArrayList<HashMap<String, String>> mappoints;

	public CampusVO() {
	}

	public String getCampusName() {
		return campasName;
	}

	public void setCampusName(String campasName) {
		this.campasName = campasName;
	}

	public ArrayList<HashMap<String, String>> getMappoints() {
		return mappoints;
	}

	public void setMappoints(
			ArrayList<HashMap<String, String>> mappoints) {
		this.mappoints = mappoints;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

}
