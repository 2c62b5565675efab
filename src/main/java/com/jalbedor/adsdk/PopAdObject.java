/*
 * Holds one pop-up ad as filled by PopAd.parsePopAd and checked by PopAd.showPopAD.
 */
package com.jalbedor.adsdk;

public class PopAdObject {
	public String page;
	public String pvid;
	public int width = 0;
	public int height = 0;
	public String picSrcOriginal;
	public String picLocalPath;
	public String link;
	public String displayReportUrl;
	public String clickReportUrl;
	public PopAd.PopAdType adType;
}
