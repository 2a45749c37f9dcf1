/*
 * Lists questionnaires for the logged-in user's area, pages them by pull-to-refresh and load-more,
 * and opens the chosen one in a web view. loadPolls sends the area code and the page number.
 * handleResponse replaces the list and adapter on page 1 and appends on later pages, while onError
 * steps page back after a failed load-more. A refresh resets page to 1, and the startRefresh call
 * at the end of initView performs the first load.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.PollAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.PollResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.PollVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.List;

import okhttp3.Call;

public class PollActivity extends BaseActivity {
    
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    private List<PollVO> pollList;
    private PollAdapter adapter;
    /**
     * 1-based page number sent as the pages parameter; the error path never lowers it below 1.
     */
    private int page = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_poll_activity);
        MyApplication.getInstance().addActivity(this);
        initView();
    }
    
    private void initView(){
        setTitleText("问卷调查");
        listView = findViewById(R.id.poll_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(pollList != null && pollList.size() > 0){
                    PollVO vo = pollList.get(position);
                    LoginVO loginVO = CommUtils.getLoginVO(PollActivity.this);
                    Intent intent = new Intent(PollActivity.this ,WebViewLoadUrlActivity.class);
                    // The paper id, user id and user-group id are each URL-encoded before going
                    // into the query string. This needs a logged-in user, because loginVO is
                    // dereferenced directly.
                    intent.putExtra("WEB_VIEW_LOAD_URL" , "http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id="+Uri.encode(String.valueOf(vo.getProblempaperId()))+"&realname="+Uri.encode(String.valueOf(loginVO.getUserid()))+"&code="+Uri.encode(String.valueOf(loginVO.getUsergroupid())));
                    intent.putExtra("WEB_VIEW_TITLE_NAME" , "问卷");
                    startActivity(intent);
                }
            }
            
        });
    
        refreshLayout = findViewById(R.id.poll_refresh_conference);
        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);
        sinaRefreshView.setArrowResource(R.drawable.arrow_sina);
        sinaRefreshView.setTextColor(0xff745d5c);
        refreshLayout.setHeaderView(sinaRefreshView);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
        
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("PAXCActivity" , "onRefresh");
                page = 1;
                loadPolls();
            }
        
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("PAXCActivity" , "onLoadMore");
                // If nothing has loaded yet, load-more fetches page 1 instead of jumping to page
                // 2.
                page = pollList == null ? 1 : page + 1;
                loadPolls();
            }
        });
        refreshLayout.startRefresh();
    }
    
    /**
     * Without a login, no request goes out and both indicators are closed.
     */
    private void loadPolls(){
        LoginVO loginVO = CommUtils.getLoginVO(this);
        if(loginVO != null){
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/onlineEvaluating/problemPaperlist.do")
                    .addParams("code" , loginVO.getAreas().getCode())
                    .addParams("pages" , page+"")
                    .build().execute(new ParsedCallback<PollResponse>(new JsonParser()){
            
                @Override
                public void onResponse(PollResponse response, int id) {
                    handleResponse(response , id);
                }
            
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Example: if page 2 fails, page goes back to 1 and the next load-more asks
                    // for 2 again; a failed page 1 stays at 1.
                    if(page > 1){
                        page--;
                    }
                    // Both indicators are closed because this callback does not track which one is
                    // active.
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    DialogUtils.showAlertDialog(PollActivity.this,"" , getResources().getString(R.string.data_error_try_later));
                }
    
                public void handleResponse(PollResponse response , int id){
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    // A total of 0 on a later page leaves the list as it is; on page 1 it clears
                    // rows left over from an earlier load.
                    if(response.getTotal() > 0){
                        // Later pages append to the list the adapter already holds, while page 1
                        // builds a new list and adapter.
                        if(page > 1){
                            List<PollVO> list = response.getList();
                            pollList.addAll(list);
                        } else{
                            pollList = response.getList();
                            adapter = new PollAdapter(PollActivity.this, pollList);
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else if(page == 1 && pollList != null){
                        pollList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else{
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }
}
