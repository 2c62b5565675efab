/*
 * Holds one full-screen splash ad's image, link, report URLs and id.
 */
package com.jalbedor.adsdk;

public class SplashADInfo{
	public String picLocalPath;
	public String url;
	public String displayreporturl;
	public String clickreporturl;
	public String fullScreenId;
}
