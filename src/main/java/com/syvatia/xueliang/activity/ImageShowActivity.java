/*
 * Previews the shared screenshot list held by MyApplication in a swipeable ViewPager with a row of
 * dot indicators, opening at the image whose path matches MyApplication's current screenshot.
 * onCreate builds every ImageView up front, and ImagePagerAdapter only adds those prebuilt views
 * to the pager, so images, dots and mediaList must stay the same length. The READ_ONLY extra hides
 * the delete icon and makes Picasso load paths as given instead of as local files. Confirming a
 * delete removes the shown item from the shared list, stores the list back in MyApplication, sets
 * result code 5 and closes the screen.
 */
package com.syvatia.xueliang.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.CustomerProgressDialog;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.Media;

import java.io.File;
import java.util.List;

public class ImageShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Index in mediaList to open at. It stays 0 when no path matches, and when several paths match
     * ignoring case, the last one wins.
     */
    private int currentIndex;
    private String currentPath;
    private Media currentMedia;
    /**
     * One ImageView per mediaList entry, built in onCreate. It stays null when there is no current
     * screenshot or the list is empty; in that case no adapter is set.
     */
    private ImageView[] images;
    /**
     * Dot indicators with the same indexes as images.
     */
    private ImageView[] dots;
    private List<Media> mediaList;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private ProgressDialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image);

        Log.i("ImageShowActivity", "comes from reportissue page");

        MyApplication.getInstance().addActivity(this);

        setTitleText("图片预览");
        currentMedia = MyApplication.getInstance().getmScreenShot();
        currentPath = currentMedia != null ? currentMedia.getPath() : null;
        final ImageView deleteIcon = findViewById(R.id.delete_icon);

        deleteIcon.setOnClickListener(this);

        ImageView backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);

        boolean isReadOnly = this.getIntent().getBooleanExtra("READ_ONLY", false);

        if (isReadOnly)
        {
            deleteIcon.setVisibility(View.GONE);
        }
        else
        {
            deleteIcon.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.viewGroup);
        mediaList = MyApplication.getInstance().getmScreenShots();

        // Both a current screenshot and a non-empty list are needed; otherwise the pager stays
        // empty and no dots are drawn.
        if (currentMedia != null && mediaList.size() > 0)
        {
            for (int i = 0; i < mediaList.size(); i++)
            {
                if (currentPath.equalsIgnoreCase(mediaList.get(i).getPath()))
                {
                    currentIndex = i;
                }
            }

            int dotLength = mediaList.size();

            dots = new ImageView[dotLength];

            for (int i = 0; i < dots.length; i++)
            {
                ImageView imageView = new ImageView(this);

                // These 10-by-10 params are replaced by addView below, which passes wrap-content
                // params with 5-pixel side margins.
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(10, 10);
                imageView.setLayoutParams(params);
                dots[i] = imageView;
                // The dot at currentIndex gets the d_g background and the others get d_2;
                // updateDots applies the same rule when the page changes.
                if (i == currentIndex)
                {
                    dots[i].setBackgroundResource(R.drawable.d_g);
                }
                else
                {
                    dots[i].setBackgroundResource(R.drawable.d_2);
                }
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mParams.leftMargin = 5;
                mParams.rightMargin = 5;
                dotsLayout.addView(imageView, mParams);
            }

            images = new ImageView[dotLength];

            for (int i = 0; i < images.length; i++)
            {
                Media media = mediaList.get(i);

                ImageView imageView = new ImageView(this);
                images[i] = imageView;

                // In read-only mode Picasso receives the path string as is, so it can be a URI; in
                // editable mode the path is wrapped in a File and read as a local file.
                if (isReadOnly)
                {
                    Picasso.with(this).load(media.getPath()).fit().into(imageView);
                }
                else
                {
                    Picasso.with(this).load(new File(media.getPath())).fit().into(imageView);
                }
                imageView.setTag(media.getPath());
            }

            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setOnPageChangeListener(this);

            // Opens at the matched screenshot, whose dot was already given the d_g background in
            // the loop above.
            viewPager.setCurrentItem(currentIndex);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.currentMedia = null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_icon:
            {
                Log.i("ImageShowActivity", "click the back icon");
                finish();
            }
            break;
            case R.id.delete_icon:
            {
                Log.i("ImageShowActivity", "click the delete icon");
                // The progress dialog is reused as a confirm dialog: its content view is replaced
                // with a two-button layout, and setCancelable(false) stops it from being
                // cancelled.
                deleteDialog = CustomerProgressDialog.show(this, null, "删除图片");
                deleteDialog.setCancelable(false);
                deleteDialog.setContentView(R.layout.ui_alert_cancel_ok_dialog_1_row);
                TextView content = deleteDialog.findViewById(R.id.alert_dialog_ok_cancel_content_1_row);
                content.setText("是否确认删除图片？");
                content.setGravity(Gravity.CENTER);

                deleteDialog.findViewById(R.id.alert_dialog_cancel_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.findViewById(R.id.alert_dialog_ok_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteDialog.dismiss();

                        // Deletes the page currently shown. Pager positions equal mediaList
                        // indexes because images was built from mediaList in order.
                        Media media = images != null ? mediaList.get(viewPager.getCurrentItem()) : null;

                        if (media != null)
                        {
                            if (mediaList != null && mediaList.size() > 0)
                            {
                                String path = media.getPath();
                                // Removes only the first entry with an equal path, compared
                                // case-sensitively here, then writes the list back to
                                // MyApplication.
                                for (int i = 0; i < mediaList.size(); i++)
                                {
                                    if (mediaList.get(i).getPath().equals(path))
                                    {
                                        mediaList.remove(i);
                                        MyApplication.getInstance().setmScreenShots(mediaList);
                                        break;
                                    }
                                }
                            }
                        }
                        Intent intent = new Intent();
                        // Result code 5 with an empty intent is set after any confirm, whether or
                        // not an entry was removed.
                        setResult(5, intent);

                        finish();
                    }
                });

                deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        deleteDialog.dismiss();
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the index within images, matching the modulo used in instantiateItem.
        position %= images.length;
        updateDots(position);
    }

    private void updateDots(int position)
    {
        for (int i = 0; i < dots.length; i++)
        {
            if (i == position)
            {
                dots[i].setBackgroundResource(R.drawable.d_g);
            }
            else
            {
                dots[i].setBackgroundResource(R.drawable.d_2);
            }
        }
    }

    /**
     * Serves the prebuilt images array. getCount is its length, and each page's object is the
     * ImageView itself, which isViewFromObject compares by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Pages leaving range keep their views attached to the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {

        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            // Adding a view that already has a parent throws, and the catch absorbs that; the same
            // prebuilt view is returned either way.
            try
            {
                ((ViewPager) container).addView(images[position % images.length], 0);
            }
            catch (Exception e)
            {

            }
            return images[position % images.length];
        }

    }
}
