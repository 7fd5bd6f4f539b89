package cn.velrorix.majorbox.UMShare;

/**
 * What a share carries: a title, the link, and a picture's address (not sent by the share intent).
 */
public class UMShareContent {
	public String title;
	public String url;
	public String imageUrl;
}
