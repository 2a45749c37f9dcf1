/*
 * Plays one publicity video passed in by the caller, shows its details, then posts the video's id
 * to a vote endpoint once per onCreate. initData reads a PinganVideoVO from the PINGAN_VIDEO_KEY
 * extra and a title from Title. It feeds the path and author to the JZVideoPlayer view and fills
 * the text views. The back key and onPause both go through the player, so playback stops when the
 * screen is left.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.builder.PostFormBuilder;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.response.ZhengFaResponse;
import com.syvatia.xueliang.model.vo.PinganVideoVO;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PinganVideoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_training_video_detail);
      com.dou361.statusbar.StatusBarUtil.setColor(this , ContextCompat.getColor(this , R.color.app_bk_style));
      com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
      initData();
    }
    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the key itself; the activity is closed
        // only when it did not.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen pauses, so audio does not keep playing after the
        // user leaves.
        JZVideoPlayer.releaseAllVideos();
    }

    private void initData() {
      // The caller must supply this extra, because videoVO is dereferenced straight away below.
      PinganVideoVO videoVO = (PinganVideoVO) getIntent().getSerializableExtra("PINGAN_VIDEO_KEY");
      String title = getIntent().getStringExtra("Title");
      FileLogger.info("TEST",videoVO.getSafetyPyPath());
      ImageView iv_back = findViewById(R.id.iv_back);
      TextView tv_title = findViewById(R.id.tv_title);
      iv_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      tv_title.setText(title);

      JZVideoPlayerStandard jzVideoPlayerStandard = findViewById(R.id.video_standard);
      // The author string doubles as the title shown on the player.
      jzVideoPlayerStandard.setUp(videoVO.getSafetyPyPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL,videoVO.getSafetyPyAuther());

      TextView tv_videotitle = findViewById(R.id.tv_video_title);
      TextView tv_videotime = findViewById(R.id.tv_video_time);
      TextView tv_videodesc = findViewById(R.id.tv_video_desc);
      TextView tv_videoview = findViewById(R.id.tv_read_number);

      tv_videotitle.setText(videoVO.getSafetyPyAuther());
      // The time value is read as milliseconds since the epoch and shown as year-month-day in the
      // device's default time zone.
      Date date = new Date(videoVO.getSafetyPyTime());
      SimpleDateFormat simp=new SimpleDateFormat("yyyy-MM-dd");
      tv_videotime.setText(simp.format(date));
      tv_videodesc.setText(videoVO.getSafetyPyRemark());
      tv_videoview.setText("浏览次数:"+videoVO.getSafetyPyViewcount());
      requestVote(videoVO.getSafetyPyId());
    }

  /**
   * Posts safetyPyId as the only form field. The reply's status is read, and onError does nothing,
   * so a failed vote leaves the screen unchanged.
   */
  private void requestVote(String safetyPyId) {
    Map<String ,String> map = new HashMap<>();
    map.put("safetyPyId" , safetyPyId);
    PostFormBuilder post = HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/safenessPublicity/safetyPublicityVote.do");
    post.params(map).build().execute(new ParsedCallback<ZhengFaResponse>(new JsonParser()) {
      @Override
      public void onResponse(ZhengFaResponse response, int id) {
        handleResponse(response , id);
      }

      @Override
      public void onError(Call call, Exception e, int id) {

      }

      public void handleResponse(ZhengFaResponse response, int id){
        response.getStatus();
      }
    });
  }
}
