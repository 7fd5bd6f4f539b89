package cn.velrorix.majorbox.Bean;

import java.io.Serializable;

/**
 * One article of article/MBviewall. Serializable, so ArticleFragment can put it into the intent
 * that opens ArticleActivity.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private String article_title;
	private String article_desc;
	/**
	 * File name of the picture under Public/Uploads/Article/ (HttpUrl.ARTICLE_LOGO adds the path).
	 */
	private String thumb;
	private String link;

	public String getArticle_title() {
		return article_title;
	}

	public String getArticle_desc() {
		return article_desc;
	}

	public String getThumb() {
		return thumb;
	}

	public String getLink() {
		return link;
	}
}
