/*
 * Serializable holder with three public string fields for an article's title, image URL and link,
 * plus a fixed key string named after the class.
 */
package cn.velrorix.majorbox.entries;

import java.io.Serializable;

public class ArticleEntry implements Serializable{

	public static final String ARTICLE_ENTRY_SER_KEY = "cn.velrorix.majorbox.entries.articleentry";

	private static final long serialVersionUID = -5030210544600464481L;

	public String title;
	public String imgURL;
	public String link;

	
}
