package com.syvatia.xueliang.activity;

import static com.syvatia.xueliang.activity.ReportActivityTest.alertText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.ServerTest;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.CryptoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;

@Config(shadows = MainMenuActivityTest.GlyphPaint.class)
public class MainMenuActivityTest extends ServerTest {

    @Test
    public void reportLeavesTheHighlightOnThePageShown() throws Exception {
        signIn("13800000001", "123456");
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        BottomNavigationViewEx bar = a.findViewById(R.id.bnve);
        bar.setSelectedItemId(R.id.menu_me);
        bar.setSelectedItemId(R.id.menu_empty);
        assertEquals(ReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.menu_main, bar.getSelectedItemId());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void myInfoSavesTheEditedProfile() throws Exception {
        JsonObject u = server.data.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        u.addProperty("userid", "901");
        u.addProperty("phone", "13800000901");
        server.data.getAsJsonArray("users").add(u);
        signIn("13800000901", "123456");
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Button save = a.findViewById(R.id.btn_save);
        EditText phone = a.findViewById(R.id.et_phone);
        save.performClick();
        ((EditText) a.findViewById(R.id.et_name)).setText("张三丰");
        phone.setText("13800000002");
        save.performClick();
        await(() -> "该手机号已被其他用户使用".equals(alertText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_no_title_dialog_ok).performClick();
        phone.setText("13800000901");
        save.performClick();
        await(() -> "修改".equals(save.getText().toString()));
        assertEquals("张三丰", u.get("realname").getAsString());
        assertEquals("张三丰", CryptoUtils.decode(CommUtils.getLoginVO(a).getRealname()));
    }

    /** Legacy graphics leave text bounds empty; GridMenuFragment centres the notice by a glyph's width. */
    @Implements(Paint.class)
    public static class GlyphPaint extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            bounds.set(0, 0, (int) Math.ceil(measureText(text, start, end)), (int) getTextSize());
        }
    }
}
