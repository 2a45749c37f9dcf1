/*
 * Shows the photos of the NewsVO passed in the intent as a swipeable gallery, with one dot
 * indicator per photo and a bottom panel showing the caption, author, award and work name.
 * onCreate reads the extras and fills the panel for the start photo. It then builds parallel
 * arrays of dots and Picasso-loaded ImageViews and gives the image array to ImagePagerAdapter.
 * Each page change reaches updatePageInfo through onPageSelected, which moves the dot highlight
 * and rewrites the panel. Tapping an image hides or shows the panel, the switcher flips between
 * portrait and landscape, and the news id is posted to a count endpoint whose callbacks take no
 * action.
 */
package com.syvatia.xueliang.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.NewsResponse;
import com.syvatia.xueliang.model.vo.NewsVO;
import com.syvatia.xueliang.model.vo.PhotolistVO;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 晒好生源详情查看页面
 */
public class SHSYDetailctivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * One view per photo, at the same index as in photoList and dotViews; it stays null when the
	 * intent carries no photos, and in that case the pager gets no adapter.
	 */
	private ImageView[] pageViews;
	private List<PhotolistVO> photoList;
	/**
	 * URL of the start photo, read at the intent index and then used by the loop below to find
	 * that index again.
	 */
	private String currentPhotoUrl;
	private int currentIndex = 0;
	private ImageView[] dotViews;
	private TextView remarkView;
	private TextView authorView;
	private TextView awardView;
	private TextView worksView;
	/**
	 * Container for the dot indicators; one ImageView is added to it per photo.
	 */
	private LinearLayout viewGroup;
	private TextView switcherView;
	/**
	 * Caption panel; image taps switch it between VISIBLE and GONE, and every page change shows it
	 * again.
	 */
	private LinearLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shsy_detail);
		com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black));
		com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
		MyApplication.getInstance().addActivity(this);

		bottomLayout = findViewById(R.id.shsy_bootom);

		remarkView = findViewById(R.id.shsy_remark);
		remarkView.setMovementMethod(new ScrollingMovementMethod());
		authorView = findViewById(R.id.author);
		awardView = findViewById(R.id.award);
		worksView = findViewById(R.id.works);
		viewPager = findViewById(R.id.shsy_viewPager);
		viewGroup = findViewById(R.id.shsy_viewGroup);

		NewsVO news = (NewsVO) getIntent().getSerializableExtra("NEWS_INTENT_KEY");
		// SHSYGridImageActivity passes the tapped grid position under this key; without the extra
		// the start is 0. The index must lie within photoList, or photoList.get below throws
		// IndexOutOfBoundsException.
		currentIndex = getIntent().getIntExtra("CURRENT_INDEX_INTENT_KEY", 0);

		if (news != null) {
			photoList = news.getPhotolist();
			if (photoList != null && photoList.size() > 0) {
				currentPhotoUrl = photoList.get(currentIndex).getPhotourl();
				PhotolistVO photolistVO = photoList.get(currentIndex);
				remarkView.setText("1/" + photoList.size() + " " + photolistVO.getDescription());
				authorView.setText("作者：" + photolistVO.getAuthor());
				awardView.setText("奖项：" + photolistVO.getAward());
				worksView.setText("作品名：" + photolistVO.getWorks());
			}
			String informationid = news.getInformationid();
			// Runs whenever news is present, even when its photo list is null or empty.
			loadInformationCount(informationid);
		}

		if (photoList != null && photoList.size() > 0) {

			// The position is re-resolved by matching the photo URL without regard to case, from the
			// start position on. If URLs repeat, the first match there, the tapped photo, wins.
			for (int index = currentIndex; index < photoList.size(); index++) {
				if (currentPhotoUrl.equalsIgnoreCase(photoList.get(index).getPhotourl())) {
					currentIndex = index;
					break;
				}
			}

			// dotViews, pageViews and photoList share indices, and updatePageInfo relies on that.
			dotViews = new ImageView[photoList.size()];

			for (int i = 0; i < dotViews.length; i++) {
				ImageView imageView = new ImageView(this);
				// addView below is given its own LinearLayout params, which replace these, so each
				// dot takes the size of its drawable with 5 px on each side.
				imageView.setLayoutParams(new ActionBar.LayoutParams(10, 10));
				dotViews[i] = imageView;

				// 当前项选中
				if (i == currentIndex) {
					dotViews[i].setBackgroundResource(R.drawable.d_g);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.d_2);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				viewGroup.addView(imageView, layoutParams);
			}

			// 将图片装载到数组中
			pageViews = new ImageView[photoList.size()];

			for (int i = 0; i < pageViews.length; i++) {
				PhotolistVO photolistVO = photoList.get(i);
				ImageView imageView = new ImageView(this);
				imageView.setTag(photolistVO.getDescription());
				pageViews[i] = imageView;
				// fit() waits until the view has been measured, and centerInside scales the whole
				// photo to lie within it without cropping.
				Picasso.with(SHSYDetailctivity.this).load(photolistVO.getPhotourl()).fit().centerInside().into(imageView);

				imageView.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("WrongConstant")
					@Override
					public void onClick(View v) {
						FileLogger.debug("SHSYDetailctivity", "描述当前状态：" + bottomLayout.getVisibility());
						// Only VISIBLE and GONE are handled; a panel that is INVISIBLE stays as it
						// is.
						if (bottomLayout.getVisibility() == LinearLayout.VISIBLE) {
							bottomLayout.setVisibility(View.GONE);
						} else if (bottomLayout.getVisibility() == LinearLayout.GONE) {
							bottomLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			// The adapter must be set before setCurrentItem, which clamps the index to the
			// adapter's count. The listener is attached before the move, so a start index other
			// than 0 fires onPageSelected and updatePageInfo refreshes the dots and the panel.
			viewPager.setAdapter(new ImagePagerAdapter());
			viewPager.setOnPageChangeListener(this);
			viewPager.setCurrentItem(currentIndex);
		}

		findViewById(R.id.shsy_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switcherView = findViewById(R.id.tv_switcher);
		switcherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only portrait and landscape are swapped; any other reported orientation leaves
				// the request as it was. An explicit request holds that orientation until the next
				// tap, so turning the device no longer rotates the screen.
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					Log.i("info", "portrait");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.i("info", "landscape");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	// 填充ViewPager的页面适配器
	public class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt pageViews, so the adapter is only created after that array is
		 * filled.
		 */
		public ImagePagerAdapter() {
		}

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is its ImageView itself, as returned by instantiateItem, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		/**
		 * Pages are never removed, so a view stays a child of the pager once added. When the pager
		 * asks for it again, addView in instantiateItem throws, and the catch lets the attached
		 * view be reused.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// position is always below getCount, so the modulo leaves it unchanged; for example, 3
			// with 5 photos gives 3.
			try {
				((ViewPager) container).addView(pageViews[position % pageViews.length], 0);
			} catch (Exception e) {
				// 视图已添加时忽略
			}
			return pageViews[position % pageViews.length];
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// pageViews is filled before this listener is registered, so its length is read from a
		// built array.
		updatePageInfo(position % pageViews.length);
	}

	/**
	 * position is 0-based and is shown 1-based. i + 1 is added as an int before the string join, so i
	 * = 2 of 5 shows "3/5 ...". The panel is shown again and the description scrolls back to the
	 * top.
	 */
	private void updatePageInfo(int position) {

		bottomLayout.setVisibility(View.VISIBLE);
		// One pass highlights the selected dot, fills the panel from the photo at the same index
		// and resets every other dot.
		for (int i = 0; i < dotViews.length; i++) {
			if (i == position) {
				dotViews[i].setBackgroundResource(R.drawable.d_g);
				PhotolistVO photolistVO = photoList.get(i);
				remarkView.setText(i + 1 + "/" + dotViews.length + " " + photolistVO.getDescription());
				remarkView.scrollTo(0, 0);
				authorView.setText("作者：" + photolistVO.getAuthor());
				awardView.setText("奖项：" + photolistVO.getAward());
				worksView.setText("作品名：" + photolistVO.getWorks());
			} else {
				dotViews[i].setBackgroundResource(R.drawable.d_2);
			}
		}

	}

    /**
     * 获取新闻计数
     *
     * @param newsId        新闻ID
     */
    private void loadInformationCount(String newsId) {
        // The news id is sent as form parameter id; a NewsVO without an id puts null here.
        Map<String, String> params = new HashMap<>();
        params.put("id", newsId);
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/information/getCount.do").params(params).build().execute(new ParsedCallback<NewsResponse>(new JsonParser()) {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(NewsResponse response, int id) {
                // A success goes on to onNewsResponse, which does nothing, so the count is not
                // shown.
                onNewsResponse(response, id);
            }

            public void onNewsResponse(NewsResponse countResponse, int id) {
            }
        });
    }


}
