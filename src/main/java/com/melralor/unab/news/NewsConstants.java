/*
 * Names the news JSON response field and the remote fetch function.
 */
package com.melralor.unab.news;

public class NewsConstants {

	public static final String RESPONSE_TIDINGS						= "responseTidings";
	
	public static final String NEWS_GET_NEWS_CLIENT					= "newsGetNewsClientV2";
}
