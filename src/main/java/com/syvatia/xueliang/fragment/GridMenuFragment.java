/*
 * Shows a nine-item grid menu that opens a different activity for each cell, plus a scrolling
 * notice banner fetched from the server when the view is built. initViews wires the banner click,
 * fills menuItems, binds the grid and then calls loadNotice. The notice callback stores the
 * response in noticeResponse, which the banner click handler reads later. Each grid tap also posts
 * a browse record through recordBrowse, with a numeric type code chosen by the tapped position.
 * centerText pads the notice with spaces worked out from the screen width and a measured glyph
 * width.
 */
package com.syvatia.xueliang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.activity.EventListActivity;
import com.syvatia.xueliang.activity.NoCreditActivity;
import com.syvatia.xueliang.activity.PAXCActivity;
import com.syvatia.xueliang.activity.PollActivity;
import com.syvatia.xueliang.activity.SHSYActivity;
import com.syvatia.xueliang.activity.SWGKActivity;
import com.syvatia.xueliang.activity.TZGGActivity;
import com.syvatia.xueliang.activity.VideoViewActivity;
import com.syvatia.xueliang.activity.VoteActivity;
import com.syvatia.xueliang.activity.WebViewLoadUrlActivity;
import com.syvatia.xueliang.activity.ZhengfaNewsActivity;
import com.syvatia.xueliang.adapter.GridMenuAdapter;
import com.syvatia.xueliang.component.MarqueeTextView;
import com.syvatia.xueliang.model.GridMenu;
import com.syvatia.xueliang.model.response.NoticeResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.NoticeVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GridMenuFragment extends BaseMenuFragment {

    private GridView submenuGrid;
    /**
     * Backing list for the grid adapter; its order defines the positions handled in the item click
     * switch.
     */
    private List<GridMenu> menuItems = new ArrayList<>();
    private MarqueeTextView sysMsgView;
    /**
     * Last successful notice response; stays null until loadNotice succeeds, and the banner click
     * does nothing while it is null.
     */
    private NoticeResponse noticeResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates and titles its own layout, but that view is discarded and this
        // fragment's grid layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_grid_menu, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        sysMsgView = view.findViewById(R.id.mtv_sys_msg);

        sysMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginVO loginVO = CommUtils.getLoginVO(getActivity());
                // Both a stored login and a loaded notice are needed, because the address below is
                // built from the notice's info id and from the user's id and group id.
                if (loginVO == null || noticeResponse == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // The page address carries the notice id, user id and user group id as query
                // values and is opened in WebViewLoadUrlActivity together with a page title.
                sb.append("http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id=")
                        .append(noticeResponse.getNotice().getInfoid())
                        .append("&realname=")
                        .append(loginVO.getUserid())
                        .append("&code=")
                        .append(loginVO.getUsergroupid());
                Intent intent = new Intent(getActivity(), WebViewLoadUrlActivity.class);
                intent.putExtra("WEB_VIEW_LOAD_URL", sb.toString());
                intent.putExtra("WEB_VIEW_TITLE_NAME", "问卷");
                startActivity(intent);
            }
        });

        // Cleared first because onCreateView can run again for the same fragment instance, for
        // example after returning from the back stack, which would otherwise add a second set of
        // nine items.
        menuItems.clear();
        menuItems.add(new GridMenu(R.drawable.menu_spjk, "视频监控"));
        menuItems.add(new GridMenu(R.drawable.menu_mydc, "民意调查"));
        menuItems.add(new GridMenu(R.drawable.menu_swgk, "三务公开"));
        menuItems.add(new GridMenu(R.drawable.menu_zfxw, "政法新闻"));
        menuItems.add(new GridMenu(R.drawable.menu_paxc, "平安宣传"));
        menuItems.add(new GridMenu(R.drawable.menu_shsy, "书画摄影"));
        menuItems.add(new GridMenu(R.drawable.menu_sjsb, "事件上报"));
        menuItems.add(new GridMenu(R.drawable.menu_notify, "通知公告"));
        menuItems.add(new GridMenu(R.drawable.no_crdit_nav_icon, "失信记录"));


        submenuGrid = view.findViewById(R.id.gv_submenu);
        GridMenuAdapter adapter = new GridMenuAdapter(getContext(), menuItems);
        submenuGrid.setAdapter(adapter);

        submenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "86" stays as the type only for a position outside 0 to 8, since every matched
                // case overwrites it; the code is posted through recordBrowse after the switch
                // whichever case ran.
                String urlType = "86";
                // Positions follow the insertion order of menuItems above, so adding or reordering
                // a menu item means changing the matching case here.
                switch (position) {
                    // 视频监控
                    case 0:
                        getActivity().startActivity(new Intent(getActivity(), VideoViewActivity.class));
                        urlType = "85";
                        break;
                    // 民意调查
                    case 1:
                        // The dialog returns at once: confirming opens VoteActivity and cancelling
                        // opens PollActivity, while the browse record is sent right away with type
                        // "89" whatever the choice.
                        DialogUtils.showPollDialog(getActivity(), new DialogUtils.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                getActivity().startActivity(new Intent(getActivity(), VoteActivity.class));
                            }

                            @Override
                            public void onCancel() {
                                getActivity().startActivity(new Intent(getActivity(), PollActivity.class));
                            }
                        });
                        urlType = "89";

                        break;
                    // 三务公开
                    case 2:
                        // HAS_IMG is written to CommUtils.PREFS_NAME before launch: SWGKActivity,
                        // SHSYActivity and TZGGActivity get false, ZhengfaNewsActivity and
                        // PAXCActivity get true, and the other entries leave the last stored
                        // value.
                        CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "HAS_IMG", false);
                        getActivity().startActivity(new Intent(getActivity(), SWGKActivity.class));
                        urlType = "88";
                        break;
                    // 政法新闻
                    case 3:
                        CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "HAS_IMG", true);
                        getActivity().startActivity(new Intent(getActivity(), ZhengfaNewsActivity.class));
                        urlType = "97";

                        break;
                    // 平安宣传
                    case 4:
                        CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "HAS_IMG", true);
                        getActivity().startActivity(new Intent(getActivity(), PAXCActivity.class));
                        urlType = "87";
                        break;
                    // 书画摄影
                    case 5:
                        CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "HAS_IMG", false);
                        getActivity().startActivity(new Intent(getActivity(), SHSYActivity.class));
                        urlType = "90";
                        break;
                    // 事件上报
                    case 6:
                        getActivity().startActivity(new Intent(getActivity(), EventListActivity.class));
                        urlType = "91";
                        break;
                    // 通知公告
                    case 7:
                        CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "HAS_IMG", false);
                        getActivity().startActivity(new Intent(getActivity(), TZGGActivity.class));
                        urlType = "92";
                        break;
                    // 失信记录
                    case 8:
                        getActivity().startActivity(new Intent(getActivity(), NoCreditActivity.class));
                        urlType = "93";

                        break;
                    default:
                        break;
                }
                // 点击记录
                recordBrowse(urlType);
            }
        });

        // Started last, so sysMsgView is already bound when the response arrives.
        loadNotice();
    }

    /**
     * Pads text with spaces on both sides so that it spans about the screen width. Example: a
     * 1080-pixel screen, a 20-pixel glyph and 10 characters give textWidth 200 and blankLen ((1080
     * - 200) / 20 + 1) / 2 = 22, plus 4 = 26 spaces on each side. Text as wide as the screen or
     * wider gets one space on each side. Width is character count times one glyph width.
     */
    public String centerText(String text) {
        StringBuffer sbf = new StringBuffer();
        int len = text.length();
        int charWidth = getCharWidth();
        int textWidth = len * charWidth;
        int blankWidth = getScreenWidth();

        if (textWidth < blankWidth) {
            int blankLen = ((blankWidth - textWidth) / charWidth + 1) / 2;
            blankLen += 4;
            for (int index = 0; index < blankLen; index++) {
                sbf.append(" ");
            }
            sbf.append(text);
            for (int index = 0; index < blankLen; index++) {
                sbf.append(" ");
            }
        } else if (textWidth >= blankWidth) {

            sbf.append(" ");
            sbf.append(text);
            sbf.append(" ");
        }

        return sbf.toString();
    }

    /**
     * Measures the bounds of a single sample character with a default Paint, so the result follows
     * the default text size rather than the banner's own paint.
     */
    private int getCharWidth() {
        Paint pt = new Paint();
        Rect result = new Rect();
        pt.getTextBounds("豆", 0, 1, result);
        return result.width();
    }

    /**
     * Full display width in pixels from the default display metrics; needs an attached activity,
     * since getActivity() is dereferenced.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    private void loadNotice() {

        // Posts without parameters; failures are ignored, leaving the banner as the layout defines
        // it.
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/notice/selectNotice.do").build().execute(new ParsedCallback<NoticeResponse>(new JsonParser()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(NoticeResponse response, int id) {
                handleNotice(response, id);
            }

            public void handleNotice(NoticeResponse response, int id) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching views and contexts that no longer belong to a live screen.
                if (getActivity() == null) {
                    return;
                }
                // 验证成功
                if (1 == response.getStatus()) {
                    // Kept for the banner click handler, which builds its address from this
                    // response's notice.
                    GridMenuFragment.this.noticeResponse = response;
                    NoticeVO noticeVO = GridMenuFragment.this.noticeResponse.getNotice();
                    if (noticeVO != null) {

                        // The banner is made visible only once centered notice text is available;
                        // a success response without a notice leaves the banner unchanged.
                        String content = centerText(noticeVO.getNotice());

                        sysMsgView.setText(content);
                        sysMsgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any status other than 1 hides the banner, with INVISIBLE keeping its space
                    // in the layout, and shows the server's message in an alert.
                    sysMsgView.setVisibility(View.INVISIBLE);
                    String msg = response.getMsg();
                    DialogUtils.showAlertDialog(getContext(), "", msg);
                }
            }
        });
    }

    /**
     * 记录点击
     */
    private void recordBrowse(String type) {

        // Nothing is sent for an empty type or when no login is stored, so browse records are
        // posted only for a signed-in user.
        if (!ValidationUtils.isNotEmpty(type)) {
            return;
        }

        LoginVO loginVO = CommUtils.getLoginVO(getActivity());

        if (loginVO == null) {
            return;
        }

        String url = "http://203.0.113.10:80/xlhaBeta/browse/addBrowseRecord.do";

        // Sends the user id and the type code as form parameters; the reply and any failure are
        // ignored, so recording never affects navigation.
        Map<String, String> params = new HashMap<>();
        params.put("userId", loginVO.getUserid());
        params.put("url_type", type);

        HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<String>(new JsonParser()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                handleRecord(response, id);
            }

            public void handleRecord(String response, int id) {

            }
        });
    }
}
