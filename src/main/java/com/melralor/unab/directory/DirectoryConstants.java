/*
 * Holds the string keys the directory screens share for arguments, cached lists, filters and
 * update timestamps.
 */
package com.melralor.unab.directory;

/**
 * Store string constants
 */
public class DirectoryConstants {
	public final static String KEY_DIRECTORY = "KEY_DIRECTORY";
	public final static String DIRECTORY_LIST = "DIRECTORY_LIST";
	public final static String HEADQUARTER_LIST = "HEADQUARTER_LIST";
	/**
	 * Several values, such as "list", "headquarters", "response" and "timestampLastUpdate", differ
	 * from their constant names, so matching must go through the constant and not its name.
	 */
	public final static String DIRECTORY_GET_DIRECTORY_CLIENT = "directoryGetListClient";
	public final static String DIRECTORY_LIST_RESPONSE_LIST = "list";
	public final static String HEADQUARTER_LIST_RESPONSE_LIST = "headquarters";
	public final static String GET_DIRECTORY = "GET_DIRECTORY";
	public final static String CONTEST_RESPONSE = "response";
	public final static String UPTODATE = "UPTODATE";
	public  final static String TIME_STAMP_LAST_UPDATE = "timestampLastUpdate";
	public final static String SELECTED_CARGO = "SELECTED_CARGO";
	public final static String SELECTED_REGION = "SELECTED_REGION";
	public final static String SELECTED_SEARCH= "SELECTED_SEARCH";
	public final static String GET_FILTERS = "GET_FILTERS";
	public final static String GET_FILTERS_REFRESH = "GET_FILTERS_REFRESH";
}
