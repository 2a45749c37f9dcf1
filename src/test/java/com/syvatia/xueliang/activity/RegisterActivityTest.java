package com.syvatia.xueliang.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.ServerTest;
import com.syvatia.xueliang.utils.AreaCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegisterActivityTest extends ServerTest {

    @Test
    public void eachVisitShowsTheDistrictsAfterOneBlank() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> !AreaCache.getInstance().getCachedAreas(RuntimeEnvironment.getApplication()).isEmpty());
        for (int i = 0; i < 2; i++) {
            Spinner districts = Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.sp_district);
            assertEquals(3, districts.getCount());
        }
    }
}
