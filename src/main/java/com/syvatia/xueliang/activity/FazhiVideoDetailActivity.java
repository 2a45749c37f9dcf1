/*
 * Shows one video from a FazhiVideoVO passed under the FAZHI_VIDEO_KEY extra, with the screen
 * title taken from the Title extra. The video plays in a JZVideoPlayerStandard, and the video's id
 * is then posted to a vote endpoint. Back presses go to JZVideoPlayer before the activity closes,
 * and all players are released when the activity pauses.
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
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.response.ZhengFaResponse;
import com.syvatia.xueliang.model.vo.FazhiVideoVO;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FazhiVideoDetailActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_video_detail);
		com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
		com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
		initVideoDetail();
	}

	@Override
	public void onBackPressed()
	{
		// backPress returns true when the player consumed the back press itself; only otherwise
		// does the activity handle it.
		if (!JZVideoPlayer.backPress())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Releases every player so playback stops while the activity is paused.
		JZVideoPlayer.releaseAllVideos();
	}

	private void initVideoDetail()
	{
		// The FAZHI_VIDEO_KEY extra must be present, because vo is used without a null check.
		FazhiVideoVO vo = (FazhiVideoVO) getIntent().getSerializableExtra("FAZHI_VIDEO_KEY");
		String title = getIntent().getStringExtra("Title");
		FileLogger.info("TEST", vo.getVideoPath());

		ImageView backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView titleView = findViewById(R.id.tv_title);
		titleView.setText(title);

		JZVideoPlayerStandard videoPlayer = findViewById(R.id.video_standard);
		videoPlayer.setUp(vo.getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, vo.getVideoName());

		TextView videoTitleView = findViewById(R.id.tv_video_title);
		TextView videoTimeView = findViewById(R.id.tv_video_time);
		TextView videoDescView = findViewById(R.id.tv_video_desc);
		TextView readNumberView = findViewById(R.id.tv_read_number);

		videoTitleView.setText(vo.getVideoName());
		// getVideoTime is treated as epoch milliseconds and shown as year-month-day in the
		// device's default time zone.
		Date date = new Date(vo.getVideoTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		videoTimeView.setText(format.format(date));
		videoDescView.setText(vo.getVideoRemark());
		readNumberView.setText("浏览次数:" + vo.getVideoViewCount());

		// The id is posted each time the screen is created. Neither the reply nor an error changes
		// the UI.
		voteVideo(vo.getVideoId());
	}

	private void voteVideo(String videoId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("videoId", videoId);

		String url = "http://203.0.113.10:80/xlhaBeta/legal/appVotePlusJson.do";
		HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<ZhengFaResponse>(new JsonParser())
		{
			@Override
			public void onResponse(ZhengFaResponse response, int id)
			{
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id)
			{

			}

			public void handleResponse(ZhengFaResponse response, int i)
			{
				response.getStatus();
			}
		});
	}
}
