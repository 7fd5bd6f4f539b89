/*
 * Abstract task whose one helper fetches an article by id from the server, returning the raw reply
 * text or null.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

public abstract class ArticleAsyncTask extends HttpAsyncTask {

    public ArticleAsyncTask(Context context) {
        super(context);
    }

    public String view(String infoId) {
        String URL = "article/viewall/" + infoId;

        return getJSONString(URL, null);
    }

}
