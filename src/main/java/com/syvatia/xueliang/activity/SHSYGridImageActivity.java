/*
 * Shows the photos of the NewsVO from the intent in a grid, and tapping a cell opens
 * SHSYDetailctivity with the same NewsVO and the tapped position as the start index. When the news
 * or its photo list is null or empty, the grid gets no adapter and stays blank.
 */
package com.syvatia.xueliang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dou361.statusbar.StatusBarUtil;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.GridImageAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.vo.NewsVO;
import com.syvatia.xueliang.model.vo.PhotolistVO;

import java.util.List;

public class SHSYGridImageActivity extends Activity {


	private GridView gridView;
	private List<PhotolistVO> photoList;
	/**
	 * Kept as a field so the click listener can pass the whole NewsVO on to the detail screen.
	 */
	private NewsVO news;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shsy_grid_image);
		StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black));
		StatusBarUtil.setTranslucent(this);
		MyApplication.getInstance().addActivity(this);

		findViewById(R.id.shsy_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		gridView = findViewById(R.id.gd_images);

		news = (NewsVO) getIntent().getSerializableExtra("NEWS_INTENT_KEY");
        if(news != null){
            photoList = news.getPhotolist();

            // With an empty list no adapter or click listener is set, so the grid shows nothing
            // and cannot be tapped.
            if (photoList != null && !photoList.isEmpty()) {
                gridView.setAdapter(new GridImageAdapter(SHSYGridImageActivity.this, photoList));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SHSYGridImageActivity.this, SHSYDetailctivity.class);
                        // These key names must match the ones SHSYDetailctivity reads, or it gets
                        // null news and a start index of 0.
                        intent.putExtra("NEWS_INTENT_KEY", news);
                        // The grid position becomes the detail screen's start index, which it uses
                        // directly with photoList.get, so it must be a valid index into that same
                        // list.
                        intent.putExtra("CURRENT_INDEX_INTENT_KEY", position);
                        startActivity(intent);

                    }
                });
            }

        }

	}

}
