/*
 * Holds a set of URL strings and a long syncafter value in public fields.
 */
package com.jalbedor.adsdk;

public class URLListContent {
	public long syncafter;
	public String iurl;
	public String feedbackurl;
	public String burl;
	public String logurl;
	public String djs;
	public String hsburl;
	public String purl;
	public String rurl;
	public String popadurl;	
  }
