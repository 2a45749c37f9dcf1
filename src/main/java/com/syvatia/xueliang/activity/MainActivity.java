/*
 * Hosts one NavigationFragment in the frame_content container and requires a double back press to
 * quit. onCreate registers the activity with the MyApplication instance, and that instance's
 * exit() is called on the second back press.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.NavigationFragment;

public class MainActivity extends AppCompatActivity {

    private NavigationFragment navigationFragment;

    /**
     * Time in milliseconds of the last back press that showed the hint. It starts at 0, so the
     * first press always falls outside the window.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_main_activity);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));//设置状态栏颜色

        MyApplication.getInstance().addActivity(this);

        initNavigation();
    }

    private void initNavigation() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        this.navigationFragment = NavigationFragment.newInstance("NavigationBar");
        // replace removes any fragment already in frame_content before adding the new one.
        fragmentTransaction.replace(R.id.frame_content, navigationFragment).commit();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last hint shows the hint again and restarts the
            // window; a press within the window exits. For example, with a hint at 10000 ms and
            // the next press at 11500 ms, the gap is 1500, which is not over 2000, so the app
            // exits.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, MainActivity.this.getResources().getString(R.string.click_two_exit_app), Toast.LENGTH_SHORT)
                        .show();
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }

            // Returning true consumes the back key, so the default handling that would finish the
            // activity never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
