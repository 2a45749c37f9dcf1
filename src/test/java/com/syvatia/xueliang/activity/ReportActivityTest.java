package com.syvatia.xueliang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.ServerTest;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.Location;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportActivityTest extends ServerTest {

    @Test
    public void leavingAfterTwoPlaysStopsEveryProgressTimer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/none/a.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).setup();
        c.get().onRecordComplete("/none/a.amr");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            for (int i = 0; i < 2; i++) {
                c.get().findViewById(R.id.iv_audio_play).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 1000 : 100));
            }
            c.pause().stop();
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void refusedPublishShowsItsMsg() throws Exception {
        signIn("13800000001", "123456");
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        await(() -> ((Spinner) a.findViewById(R.id.s_types)).getCount() > 0);
        a.findViewById(R.id.rl_address_container).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 4,
                new Intent().putExtra("Search_Address", new Location("新河村三组", 33.61, 119.01)));
        ((EditText) a.findViewById(R.id.et_content)).setText(" ");
        a.findViewById(R.id.tv_publish).performClick();
        await(() -> "事件内容和地点必填".equals(alertText()));
    }

    @Test
    public void cancelledCameraAddsNoPicture() {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        a.findViewById(R.id.fab_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(MyApplication.getInstance().getmScreenShots().isEmpty());
    }

    @Test
    public void recorderAsksForTheMicrophoneAndHearsTheAnswer() {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        answerPermissions(a, PackageManager.PERMISSION_DENIED);
        a.findViewById(R.id.fab_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        answerPermissions(a, PackageManager.PERMISSION_GRANTED);
        assertEquals("成功授权录音权限", ShadowToast.getTextOfLatestToast());
    }

    /** Answers the last permission request as the system does. */
    private static void answerPermissions(Activity a, int result) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, result);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.alert_content);
        return t == null ? null : t.getText().toString();
    }
}
