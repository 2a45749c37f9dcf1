/*
 * Lets a logged-in user filter and page through no-credit records and open one in a detail screen.
 * Spinner listeners keep pType, state, type and areaCode current as the user picks, while loadData
 * reads the five text fields only when a request is sent, and both go out together with the page
 * number. Pull-to-refresh, the search button and the first start-up all run through onRefresh,
 * which resets page to 1, and load-more raises page until it passes totalPages. handleResponse
 * swaps in a fresh list on page 1 and appends on later pages, and onError steps page back so a
 * failed load-more can be retried.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.NoCreditListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.NoCreditResponse;
import com.syvatia.xueliang.model.vo.NoCreditVO;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.AreaCache;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DateDialogUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

public class NoCreditActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Collapsible filter panel, toggled by its title row and hidden again on search or on an item
     * click.
     */
    private ScrollView searchLayout;
    private Spinner pTypeSpinner;
    private Spinner stateSpinner;
    private Spinner typeSpinner;
    private Spinner areaCodeSpinner;
    private EditText nameEdit;
    private EditText filingNoEdit;
    private EditText cidEdit;
    private EditText timeStartEdit;
    private EditText timeEndEdit;
    
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    private List<NoCreditVO> noCreditList;
    private NoCreditListAdapter adapter;
    
    /**
     * 1-based page number sent as the begin parameter; every refresh resets it to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Taken from the last response's total and compared with page to decide whether load-more
     * sends a request; it stays 0 until the first response arrives.
     */
    private int totalPages = 0;
    
    /**
     * Backs the area spinner. Index 0 is a placeholder entry, so spinner positions line up with
     * this list and position 0 means no area filter.
     */
    private List<VideoVO> areaList = new ArrayList<>();
    /**
     * Filter values sent by loadData; any filter the user left unset goes out as an empty string.
     */
    private String name = "";
    private String pType = "";
    private String filingNo = "";
    private String cid = "";
    private String state = "";
    private String timeStart = "";
    private String timeEnd = "";
    private String type = "";
    private String areaCode = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_nocredit_activity);
        MyApplication.getInstance().addActivity(this);
        initView();
    }
    
    
    private void initView(){
        setTitleText("失信记录");
        
        searchLayout = findViewById(R.id.nocredit_search_layout);
        View searchTitleLayout = findViewById(R.id.nocredit_search_title_layout);
        searchTitleLayout.setOnClickListener(this);
        
        findViewById(R.id.timeStartClear).setOnClickListener(this);
        findViewById(R.id.timeEndClear).setOnClickListener(this);
        findViewById(R.id.nocredit_search).setOnClickListener(this);
        timeStartEdit = findViewById(R.id.timeStart);
        timeEndEdit = findViewById(R.id.timeEnd);
        timeStartEdit.setOnClickListener(this);
        timeEndEdit.setOnClickListener(this);
        
        nameEdit = findViewById(R.id.name);
        filingNoEdit = findViewById(R.id.filing_no);
        cidEdit = findViewById(R.id.cid);
        
        initSpinners();
        
        listView = findViewById(R.id.nocredit_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Closes the filter panel before leaving, so it is not still open when the user
                // comes back to the list.
                searchLayout.setVisibility(View.GONE);
                // Position indexes noCreditList, the same list the adapter shows, so this guard
                // only skips clicks made before anything has loaded.
                if(noCreditList != null && noCreditList.size() > 0){
                    NoCreditVO vo = noCreditList.get(position);
                    Intent intent = new Intent(NoCreditActivity.this, NoCreaditDetailActivity.class);
                    intent.putExtra("NO_CREDIT_VO_KEY" , vo);
                    startActivity(intent);
                }
            }
            
        });
        
        //init the refresh view
        refreshLayout = findViewById(R.id.refresh_conference);
        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);
        sinaRefreshView.setArrowResource(R.drawable.arrow_sina);
        sinaRefreshView.setTextColor(0xff745d5c);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setHeaderView(sinaRefreshView);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setAutoLoadMore(true);
        
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VoteFragment" , "onRefresh");
                // A refresh always restarts from the first page, which makes handleResponse
                // replace the list instead of appending to it.
                page = 1;
                loadData();
            }
            
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VoteFragment" , "onLoadMore");
                // Example: with totalPages 3 and page 3 shown, the next pull makes page 4, which
                // is past the total, so the footer is closed without sending a request.
                page++;
                if(page > totalPages){
                    refreshLayout.finishLoadmore();
                } else{
                    loadData();
                }
            }
        });
        // Fires onRefresh, which performs the first load with the default, empty filters.
        refreshLayout.startRefresh();
    }
    
    /**
     * Wires the four filter spinners. The local adapter variable here shadows the list adapter
     * field, which this method leaves untouched.
     */
    private void initSpinners(){
        /*****************************p_type            类型**********************************/
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this , android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.p_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pTypeSpinner = findViewById(R.id.p_type);
        pTypeSpinner.setAdapter(adapter);
        pTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                FileLogger.info("VoteFragment" , "类型：" + pos);
                // Position 0 means no filter. Any other position is sent as its own index, so
                // picking the third entry sends "2"; the state and type spinners below use the
                // same scheme.
                if(0 == pos){
                    pType = "";
                } else{
                    pType = pos + "";
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            
            }
        });
        
        
        /**************************state            状态**********************************/
        adapter = new ArrayAdapter<>(this , android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.nocredit_state));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner = findViewById(R.id.state);
        stateSpinner.setAdapter(adapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                FileLogger.info("VoteFragment" , "状态：" + pos);
                if(0 == pos){
                    state = "";
                } else{
                    state = pos + "";
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });
        
        
        /****************************type           是否企业*********************************/
        adapter = new ArrayAdapter<>(this , android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.nocredit_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.type);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                FileLogger.info("VoteFragment" , "是否企业：" + pos);
                if(0 == pos){
                    type = "";
                } else{
                    type = pos + "";
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });
        
        
        /****************************area_code      所属区域*********************************/
        ArrayAdapter<VideoVO> areaAdapter = new ArrayAdapter<>(this , android.R.layout.simple_list_item_1, areaList);
        // The placeholder is added before the cached areas so it sits at index 0 and every later
        // position maps one-to-one onto an area entry.
        VideoVO vo = new VideoVO();
        vo.setName("请选择区/县");
        areaList.add(vo);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaCodeSpinner = findViewById(R.id.area_code);
        areaCodeSpinner.setAdapter(areaAdapter);
        // The adapter was built over areaList itself, so appending the cached areas and calling
        // notifyDataSetChanged is enough to show them.
        List<VideoVO> addList = AreaCache.getInstance().getCachedAreas(this);
        areaList.addAll(addList);
        areaAdapter.notifyDataSetChanged();
        areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String name = "";
                if(0 == pos){
                    areaCode = "";
                } else{
                    // Any pos above 0 refers to a cached area, because the placeholder occupies
                    // index 0.
                    VideoVO vo = areaList.get(pos);
                    areaCode = vo.getCode();
                    name = vo.getName();
                }
                FileLogger.info("VoteFragment" , "所属区域：" + pos + " | " + areaCode + " | " + name);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });
        
    }
    
    /**
     * Sends the current filters with the requested page. When no user is logged in, it sends
     * nothing and only closes the refresh header.
     */
    private void loadData(){
        if(CommUtils.getLoginVO(this) != null){
            // Text filters are read here at send time, so edits made without pressing search still
            // apply to the next refresh or load-more.
            name = nameEdit.getText().toString();
            filingNo = filingNoEdit.getText().toString();
            cid = cidEdit.getText().toString();
            timeStart = timeStartEdit.getText().toString();
            timeEnd = timeEndEdit.getText().toString();
            // The page number goes out as begin, with a fixed 10 as end.
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/dishonest/queryDishonestApp.do")
                    .addParams("name" , name)
                    .addParams("p_type" , pType)
                    .addParams("filing_no" , filingNo)
                    .addParams("cid" , cid)
                    .addParams("state" , state)
                    .addParams("filing_time_start" , timeStart)
                    .addParams("filing_time_end" , timeEnd)
                    .addParams("type" , type)
                    .addParams("area_code" , areaCode)
                    .addParams("begin" , page+"")
                    .addParams("end" , "10")
                    .build().execute(new ParsedCallback<NoCreditResponse>(new JsonParser()){
                
                @Override
                public void onResponse(NoCreditResponse response, int id) {
                    handleResponse(response , id);
                }
                
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed first-page load only closes the header. A failed later page steps
                    // page back: if page 3 fails, page returns to 2 and the next load-more asks
                    // for 3 again.
                    if(1 == page){
                        refreshLayout.finishRefreshing();
                    } else{
                        page--;
                        refreshLayout.finishLoadmore();
                    }
                    DialogUtils.showAlertDialog(NoCreditActivity.this,"" , getResources().getString(R.string.data_error_try_later));
                }
    
                // Closes whichever indicator matches the page, records the total for the load-more
                // check, then applies the rows.
                public void handleResponse(NoCreditResponse response , int id){
                    if(1 == page){
                        refreshLayout.finishRefreshing();
                    } else{
                        refreshLayout.finishLoadmore();
                    }
                    totalPages = response.getTotal();
                    List<NoCreditVO> list = response.getList();
                    if(list != null && list.size() > 0){
                        // Page 1 replaces both the list and its adapter, so rows from an earlier
                        // search never mix with new ones; later pages append to that same list.
                        if(1 == page){
                            noCreditList = list;
                            adapter = new NoCreditListAdapter(NoCreditActivity.this, noCreditList);
                            listView.setAdapter(adapter);
                        } else{
                            noCreditList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    } else{
                        // nothing shown yet means there is nothing to clear
                        if(1 == page && noCreditList != null){
                            // An empty first page clears the rows, so a search with no match shows
                            // an empty list rather than the previous results.
                            noCreditList.clear();
                            adapter.setData(noCreditList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } else{
            refreshLayout.finishRefreshing();
        }
    }
    
    @Override
    public void onClick(View view) {
        // Handles the two date fields, their clear buttons, the panel toggle and the search
        // button.
        switch (view.getId()){
            case R.id.timeStart:
                timeStart = timeStartEdit.getText().toString();
                // The picker opens on the date already in the field, or on today when the field is
                // empty.
                int[] dateInt = parseDate(timeStart);
                DateDialogUtils.showDatePicker(NoCreditActivity.this, DateDialogUtils.DEFAULT_STYLE, "请选择日期", dateInt[0], dateInt[1], dateInt[2], new DateDialogUtils.DateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // Stored unpadded as year-month-day, so month 3 and day 5 are written as 3
                        // and 5 with no leading zero; parseDate splits this form back apart.
                        timeStartEdit.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
                    }
    
                    @Override
                    public void onCancel() {
            
                    }
                });
                break;
            case R.id.timeStartClear:
                timeStartEdit.setText("");
                break;
            case R.id.timeEnd:
                timeEnd = timeEndEdit.getText().toString();
                dateInt = parseDate(timeEnd);
                DateDialogUtils.showDatePicker(NoCreditActivity.this, DateDialogUtils.DEFAULT_STYLE, "请选择日期", dateInt[0], dateInt[1], dateInt[2], new DateDialogUtils.DateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // The end date is accepted only once a start date is set and only if it is
                        // not earlier than the start. An equal date passes, because only a start
                        // later than the end is rejected.
                        String endDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                        timeStart = timeStartEdit.getText().toString();
                        if(ValidationUtils.isNotEmpty(timeStart)){
                            // Both strings are parsed with this pattern. On a ParseException the
                            // trace is printed and the end field is left unchanged.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date start = sdf.parse(timeStart);
                                Date end = sdf.parse(endDate);
                                if(start.getTime() > end.getTime()){
                                    Toast.makeText(NoCreditActivity.this , "截止日期不能小于起始日期" , Toast.LENGTH_SHORT).show();
                                } else{
                                    timeEndEdit.setText(endDate);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else{
                            Toast.makeText(NoCreditActivity.this , "请先选择起始日期" , Toast.LENGTH_SHORT).show();
                        }
                    }
        
                    @Override
                    public void onCancel() {
            
                    }
                });
                break;
            case R.id.timeEndClear:
                timeEndEdit.setText("");
                break;
            // Tapping the panel title flips the panel between shown and gone.
            case R.id.nocredit_search_title_layout:
                if(View.VISIBLE == searchLayout.getVisibility()){
                    searchLayout.setVisibility(View.GONE);
                } else{
                    searchLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.nocredit_search:
                searchLayout.setVisibility(View.GONE);
                // startRefresh goes through onRefresh, so each new search begins at page 1 with
                // the current filters.
                refreshLayout.startRefresh();
                break;
        }
    }
    
    /**
     * Returns year, month and day for seeding the date picker; an empty string yields today.
     */
    private int[] parseDate(String str){
        int[] ret = new int[3];
        // Today is computed in GMT+08:00 whatever the device's own time zone is.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12, the same form the date
        // fields store.
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        ret[0] = year;
        ret[1] = month;
        ret[2] = day;
        if(ValidationUtils.isNotEmpty(str)){
            // Expects the year-month-day text written by the picker callbacks; the three parts
            // overwrite today's values.
            String[] arr = str.split("-");
            ret[0] = Integer.valueOf(arr[0]);
            ret[1] = Integer.valueOf(arr[1]);
            ret[2] = Integer.valueOf(arr[2]);
        }
        return ret;
    }
}
