/*
 * String keys shared by the filter list screen and its loading task.
 */
package com.melralor.unab.filter;

public class FilterConstants {
	
	public static final String AREA_LIST = "filters";
	public static final String FILTER_LIST = "filterList";
}
