/*
 * Shows a splash screen for 2 seconds while the area cache loads. It then opens MainMenuActivity
 * when a stored login has a non-empty real name, or LoginActivity otherwise, and finishes itself.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.AreaCache;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.ValidationUtils;

public class SplashActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        //加载区域缓存
        AreaCache.getInstance().loadAreas(this);

        // The Handler is created on the main thread, so the callback also runs there and can start
        // activities.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //校验是否已登录
                LoginVO loginVO = CommUtils.getLoginVO(SplashActivity.this);
                Intent intent;
                // A stored login with an empty real name counts as logged out.
                if (loginVO != null && ValidationUtils.isNotEmpty(loginVO.getRealname())) {
                    intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing by default.
                return false;
            }
        });
        // The message code 0 is never read; only the 2000 ms delay matters.
        handler.sendEmptyMessageDelayed(0, 2000);
    }
}
