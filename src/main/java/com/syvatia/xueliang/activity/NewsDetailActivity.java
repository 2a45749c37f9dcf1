/*
 * Shows one NewsVO passed in the intent. Its title, the date formatted as yyyy-MM-dd, the author
 * and the view count appear as text. The article itself loads into a WebView from the server,
 * addressed by its information id. Each onCreate also posts that id to a count endpoint, with
 * empty success and error handlers.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.vo.NewsVO;
import com.syvatia.xueliang.utils.DateUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;

import okhttp3.Call;

/**
 * One news item (NEWS_INTENT_KEY): its title, date and author above its article page. Opening it
 * counts a read.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        MyApplication.getInstance().addActivity(this);
        setTitleText("详情");

        // Precondition: the caller put a NewsVO under this key. A missing extra leaves news null,
        // and the lines below then throw.
        NewsVO news = (NewsVO) getIntent().getSerializableExtra("NEWS_INTENT_KEY");
        ((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_info)).setText(DateUtils.format(news.getCreatetime(), "yyyy-MM-dd")
                + "  " + news.getCreatename() + "  浏览 " + news.getCount());
        WebView webView = findViewById(R.id.news_web);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://203.0.113.10:80/spywBeta/pages/articleDetails/articleDetical.html?id=" + news.getInformationid());

        // The reply is not needed: the list shows the new count on its next load.
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/information/getCount.do")
                .addParams("id", news.getInformationid()).build().execute(new ParsedCallback<String>(new JsonParser()) {
            @Override
            public void onResponse(String response, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }
}
