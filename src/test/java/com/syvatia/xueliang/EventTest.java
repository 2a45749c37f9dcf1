/*
 * Robolectric tests of the event screens: the user's event list and its paging, an event's detail
 * with its photo, video, audio clip and map, and the report form with its place picker, photo
 * upload, recorder and publish checks. A login is stored before each test. Results the server
 * keeps are read back through data and item; offline and openOffline cover loads that fail. Tests
 * for code that runs on threads of its own use noCrashes, which turns any uncaught exception on
 * another thread into a failure. Most tests that play audio give ShadowMediaPlayer a fixed clip
 * length, so the durations are known.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvatia.xueliang.activity.EventListActivity;
import com.syvatia.xueliang.activity.ImageShowActivity;
import com.syvatia.xueliang.activity.MapActivity;
import com.syvatia.xueliang.activity.ReportActivity;
import com.syvatia.xueliang.activity.ReportDetailActivity;
import com.syvatia.xueliang.activity.ShowEventLocationActivity;
import com.syvatia.xueliang.activity.VideoPlayerActivity;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.Location;
import com.syvatia.xueliang.model.vo.EventListVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The event list, an event's detail, reporting an event, and the report form's checks. */
public class EventTest extends ServerTest {
    /**
     * Prefix for the attachment URLs given to the detail tests.
     */
    static final String FILES = "http://203.0.113.10/xlhaBeta/files/";

    @Before
    public void signInFirst() throws Exception {
        signIn("13800000001", "123456");
    }

    /**
     * Opens the report form and waits until the type spinner has an adapter. Publishing and the
     * type checks need the event types to be loaded first.
     */
    static ReportActivity reportWithTypes() throws Exception {
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
        final Spinner types = r.findViewById(R.id.s_types);
        await(() -> types.getAdapter() != null);
        return r;
    }

    @Test
    public void eventListShowsTheUsersEventsAndRowOpensIt() throws Exception {
        EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.eventlist_list_view);
        await(() -> list.getAdapter() != null);
        // Searches every row for the event with the expected content and checks the first match.
        // The test fails if no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (text(row, R.id.event_content).equals("两户村民因宅基地边界发生争执")) {
                assertEquals("新河村三组", text(row, R.id.event_addr));
                // Clicking the row starts the detail screen with the row's EventListVO under
                // REPORT_OBJ_KEY.
                list.performItemClick(row, i, i);
                Intent detail = shadowOf(a).getNextStartedActivity();
                assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
                assertEquals("新河村三组", ((EventListVO) detail.getSerializableExtra("REPORT_OBJ_KEY")).getAddr());
                return;
            }
        }
        throw new AssertionError("the user's event is not listed");
    }

    @Test
    public void eventDetailShowsTypePlaceContentAndItsMedia() throws Exception {
        // Gson's default lenient parsing accepts the unquoted names and single quotes. The
        // coordinate is longitude then latitude, and uploadType marks the three attachments: 1 is
        // the photo, 2 the video and 3 the audio clip.
        EventListVO event = new Gson().fromJson("{addr:'新河村三组',content:'夜间噪音扰民',coordinate:'119.0153,33.6104',type:3,annex:["
                + "{annexUrl:'" + FILES + "e1.png',uploadType:1},{annexUrl:'" + FILES + "v.mp4',uploadType:2},"
                + "{annexUrl:'" + FILES + "a.amr',uploadType:3}]}", EventListVO.class);
        // Every clip reports 3000 ms, which the detail screen shows as 00:00:03 further down.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<ReportDetailActivity> c = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent().putExtra("REPORT_OBJ_KEY", event)).setup();
        ReportDetailActivity d = c.get();
        final Spinner type = d.findViewById(R.id.s_types);
        await(() -> type.getAdapter() != null);
        // Type 3 shows as the spinner item checked here, and the spinner is disabled on the detail
        // screen.
        assertEquals("环境卫生", type.getSelectedItem());
        assertFalse(type.isEnabled());
        assertEquals("新河村三组", text(d, R.id.tv_address));
        assertEquals("夜间噪音扰民", text(d, R.id.tv_content));

        d.findViewById(R.id.iv_1).performClick();
        ImageShowActivity photos = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // Opened from the detail, the photo viewer hides its delete icon and pages through the
        // single photo attachment.
        assertEquals(View.GONE, photos.findViewById(R.id.delete_icon).getVisibility());
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.viewPager)).getAdapter().getCount());

        d.findViewById(R.id.iv_play).performClick();
        Intent video = shadowOf(d).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The video attachment's URL is passed as the path extra unchanged.
        assertEquals(FILES + "v.mp4", video.getStringExtra("path"));

        d.findViewById(R.id.iv_audio_play).performClick();
        // Runs queued work, so the clip's duration and current-time view are set before they are
        // read.
        idle();
        assertEquals("00:00:03", text(d, R.id.tv_audio_max_time));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ch_audio_current_time).getVisibility());

        d.findViewById(R.id.rl_address_container).performClick();
        Intent map = shadowOf(d).getNextStartedActivity();
        // The map screen receives the address and the stored coordinate joined by commas.
        assertEquals("新河村三组,119.0153,33.6104", map.getStringExtra("LAT_LNG"));
        // the map takes the marker; AMap draws nothing under Robolectric, so only the screen's start is seen
        assertEquals("事件位置", text(Robolectric.buildActivity(ShowEventLocationActivity.class, map).setup().get(), R.id.title_name));
        c.pause().stop();
    }

    @Test
    public void reportingAnEventUploadsItsCompressedPhotoAndPublishes() throws Exception {
        ReportActivity r = reportWithTypes();
        // The server supplies five event types for the form's spinner.
        assertEquals(5, ((Spinner) r.findViewById(R.id.s_types)).getAdapter().getCount());
        r.findViewById(R.id.rl_address_container).performClick();
        // The place is picked on a map screen started for a result. Building MapActivity from that
        // intent and passing its result back with receiveResult replays the system's round trip.
        Intent toMap = shadowOf(r).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        // A click at latitude 33.61, longitude 119.01 is later stored as the coordinate
        // "119.01,33.61", longitude first.
        map.onMapClick(new LatLng(33.61, 119.01));
        type(map, R.id.map_address, "新河村五组");
        map.findViewById(R.id.map_ok).performClick();
        shadowOf(r).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("新河村五组", text(r, R.id.tv_address));

        r.findViewById(R.id.fab_picture).performClick();
        // The picture button opens a choice dialog; choosing from the gallery starts an
        // ACTION_PICK intent.
        tapDialog(R.id.choose_photo);
        Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("photo", ".png");
        // A 40×30 PNG written to a temp file is returned as the picked image's Uri.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The photo is uploaded as soon as it is picked, before anything is published.
        await(() -> "多媒体上传成功".equals(ShadowToast.getTextOfLatestToast()));

        type(r, R.id.et_content, "东湖村路灯损坏");
        r.findViewById(R.id.tv_publish).performClick();
        await(r::isFinishing);
        assertEquals("事件发布成功!", ShadowToast.getTextOfLatestToast());
        // The published event is found among the server's events by its content.
        JsonObject event = item(data("events"), "content", "东湖村路灯损坏");
        assertEquals("新河村五组", event.get("addr").getAsString());
        assertEquals("119.01,33.61", event.get("coordinate").getAsString());
        // No type was chosen, so the spinner's initial item is sent as type 1.
        assertEquals(1, event.get("type").getAsInt());
        JsonObject photo = event.getAsJsonArray("annex").get(0).getAsJsonObject();
        assertEquals(1, photo.get("uploadType").getAsInt());
        try (InputStream in = new URL(photo.get("annexUrl").getAsString()).openStream()) {
            // The stored file begins with the JPEG marker bytes FF D8, so the picked PNG was
            // re-encoded as JPEG before upload.
            byte[] head = in.readNBytes(2);
            assertTrue("stored as a JPEG", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        }
    }

    @Test
    public void publishingChecksTypeThenPlaceThenContent() throws Exception {
        // Counted first, so the end of the test can show that nothing was published.
        int events = data("events").size();
        // The form opens while its event types cannot load, so the first publish fails the type
        // check.
        ReportActivity noTypes = openOffline(ReportActivity.class);
        noTypes.findViewById(R.id.tv_publish).performClick();
        assertEquals("事件类型必选", ShadowToast.getTextOfLatestToast());

        ReportActivity r = reportWithTypes();
        type(r, R.id.et_content, "东湖村路灯损坏");
        r.findViewById(R.id.tv_publish).performClick();
        assertEquals("事件发生地点必选", ShadowToast.getTextOfLatestToast());
        // Content is cleared and a place is set, so only the content check is left to fail.
        type(r, R.id.et_content, "");
        r.findViewById(R.id.rl_address_container).performClick();
        // Result code 4 with a Location under Search_Address is what the form takes as a picked
        // place.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, 4,
                new Intent().putExtra("Search_Address", new Location("新河村五组", 33.61, 119.01)));
        r.findViewById(R.id.tv_publish).performClick();
        assertEquals("事件发生内容必填", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        // Each failed check leaves the form open and the server's event count unchanged.
        assertEquals(events, data("events").size());
    }

    @Test
    public void closingAsksFirst() throws Exception {
        ReportActivity r = reportWithTypes();
        r.findViewById(R.id.iv_close).performClick();
        // Cancel keeps the form open; ok on the same question finishes it.
        assertEquals("是否放弃事件上报？", dialog());
        tapDialog(R.id.alert_dialog_cancel_btn);
        assertFalse(r.isFinishing());
        r.findViewById(R.id.iv_close).performClick();
        tapDialog(R.id.alert_dialog_ok_btn);
        assertTrue(r.isFinishing());
    }

    @Test // leaving left the progress timers running
    public void leavingAfterTwoPlaysStopsEveryProgressTimer() throws Throwable {
        // A 500 ms clip for the recording path. The second tap, 1000 ms after the first, comes
        // after the first play has ended, and leaving follows 100 ms later while the second play
        // is still running.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/none/a.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).setup();
        // Gives the form a finished recording without using the microphone.
        c.get().onRecordComplete("/none/a.amr");
        noCrashes(() -> {
            for (int i = 0; i < 2; i++) {
                c.get().findViewById(R.id.iv_audio_play).performClick();
                idle(i == 0 ? 1000 : 100);
            }
            c.pause().stop();
            // After leaving, the wait gives any timer thread still running time to fail while
            // noCrashes is listening.
            Thread.sleep(300);
        });
    }

    /** Runs r and fails if a thread crashed meanwhile (the progress timers run on threads of their own). */
    static void noCrashes(ThrowingRunnable r) throws Throwable {
        // A copy-on-write list, since crashing threads add to it while the test thread reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions from threads that have no handler of their own. The previous
        // handler is put back even if r throws.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            r.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // The failure message lists every exception collected.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test // loading more after a failed first page crashed the list
    public void loadMoreAfterAFailedFirstPageListsTheFirstPage() throws Exception {
        EventListActivity a = openOffline(EventListActivity.class);
        final ListView list = a.findViewById(R.id.eventlist_list_view);
        // Dragging the list up asks for more rows. After a failed first page, this must load and
        // show page one.
        drag(list, -300);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test // a failed load-more skipped its page
    public void loadMoreAfterAFailureLoadsThatPage() throws Exception {
        // A fresh account, whose user id owns the copied events.
        String people = account("13900000801", "pw801").get("userid").getAsString();
        // Eleven copies is one more than the ten rows of the first page, so the second page holds
        // exactly one.
        for (int i = 0; i < 11; i++) {
            JsonObject e = data("events").get(0).getAsJsonObject().deepCopy();
            e.addProperty("people", people);
            data("events").add(e);
        }
        signIn("13900000801", "pw801");
        final ListView list = Robolectric.buildActivity(EventListActivity.class).setup().get().findViewById(R.id.eventlist_list_view);
        rows(list, 10);
        // The load-more made offline must fail with a dialog. The next drag online must then fetch
        // that same second page, bringing the rows to 11.
        offline(() -> { drag(list, -300); await(() -> dialog() != null); return null; });
        drag(list, -300);
        rows(list, 11);
    }

    @Test // a refused publish said nothing
    public void refusedPublishShowsItsMsg() throws Exception {
        ReportActivity r = reportWithTypes();
        r.findViewById(R.id.rl_address_container).performClick();
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), 4,
                new Intent().putExtra("Search_Address", new Location("新河村三组", 33.61, 119.01)));
        // A single space gets past the form's own checks, but the server refuses it, and its
        // message must appear in a dialog.
        type(r, R.id.et_content, " ");
        r.findViewById(R.id.tv_publish).performClick();
        await(() -> "事件内容和地点必填".equals(dialog()));
    }

    @Test // a cancelled camera still added a picture
    public void cancelledCameraAddsNoPicture() {
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
        r.findViewById(R.id.fab_picture).performClick();
        tapDialog(R.id.take_photo);
        // The camera answers RESULT_CANCELED with no data, and the app-wide screenshot list must
        // stay empty.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(MyApplication.getInstance().getmScreenShots().isEmpty());
    }

    @Test // the recorder asked its activity for CALL_PHONE, so it never heard the answer
    public void recorderAsksForTheMicrophoneAndHearsTheAnswer() {
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Denies the permission request the form made when it started, so tapping the recorder has
        // to ask again.
        answerPermissions(r, PackageManager.PERMISSION_DENIED);
        r.findViewById(R.id.fab_audio).performClick();
        idle();
        // The recorder's request must name only RECORD_AUDIO. The granted answer must then reach
        // the form, which shows its success toast.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(r).getLastRequestedPermission().requestedPermissions);
        answerPermissions(r, PackageManager.PERMISSION_GRANTED);
        assertEquals("成功授权录音权限", ShadowToast.getTextOfLatestToast());
    }

    /** The two screens that play a clip: the report form with a recording, and an event's detail with one. */
    static List<ActivityController<?>> audioScreens() {
        // Returns the controllers already set up, with a clip ready to play, so callers can tap
        // play and then pause and stop each one.
        ActivityController<ReportActivity> r = Robolectric.buildActivity(ReportActivity.class).setup();
        r.get().onRecordComplete("/none/a.amr");
        // A detail whose only attachment is an audio clip, uploadType 3.
        EventListVO event = new Gson().fromJson("{addr:'新河村三组',type:1,annex:[{annexUrl:'" + FILES + "a.amr',uploadType:3}]}", EventListVO.class);
        return Arrays.asList(r, Robolectric.buildActivity(ReportDetailActivity.class, new Intent().putExtra("REPORT_OBJ_KEY", event)).setup());
    }

    @Test // a clip failing before it was prepared crashed the screen, and the next tap again
    public void audioThatFailsToLoadCanBeTappedAgain() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each shadow player in the order it is created: index 0 comes from the first tap
        // and index 1 from the retry.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        for (ActivityController<?> c : audioScreens()) {
            players.clear();
            c.get().findViewById(R.id.iv_audio_play).performClick();
            // Fails the clip before it was ever prepared.
            players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            // the screen released it; a released player refuses calls, as on a device
            players.get(0).setState(ShadowMediaPlayer.State.END);
            players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            c.get().findViewById(R.id.iv_audio_play).performClick();
            idle();
            // The retry must create a new player, and that player must reach STARTED.
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
            c.pause().stop();
        }
    }

    /** A player whose release takes a while, after which it refuses calls as a released player does. */
    @Implements(MediaPlayer.class)
    public static class SlowReleasePlayer extends ShadowMediaPlayer {
        @Implementation
        protected void _release() {
            // Releases as usual, makes later calls fail, then holds the releasing thread for 300
            // ms. This widens the window in which a progress timer could still read the player.
            super._release();
            setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test @Config(shadows = SlowReleasePlayer.class) // leaving released the player while the progress timer still read it
    public void leavingWhilePlayingStopsTheTimerFirst() throws Throwable {
        // 5000 ms clips are still playing when each screen is left.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        noCrashes(() -> {
            for (ActivityController<?> c : audioScreens()) {
                c.get().findViewById(R.id.iv_audio_play).performClick();
                idle();
                c.pause().stop();
            }
        });
    }

    @Test // the photo viewer crashed when the app held no current photo; its delete then too
    public void photoViewerOpensWithoutACurrentPhoto() {
        // Built with no intent extras while the app holds no current photo.
        ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
        assertEquals("图片预览", text(s, R.id.title_name));
        s.findViewById(R.id.delete_icon).performClick();
        tapDialog(R.id.alert_dialog_ok_btn);
        assertTrue(s.isFinishing());
    }

    @Test // the event's map kept its threads after the screen closed
    public void closingTheEventMapStopsItsThreads() throws Exception {
        // Threads alive before the map opens; afterwards no new thread whose name contains "AMap"
        // may remain.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(ShowEventLocationActivity.class, new Intent().putExtra("LAT_LNG", "新河村三组,119.0153,33.6104"))
                .setup().pause().stop().destroy();
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().contains("AMap")));
    }

    /** Answers the last permission request as the system does. */
    private static void answerPermissions(Activity a, int result) {
        // Builds a result array with the same answer for each permission requested.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, result);
        // Delivers the answer through the activity-result path Android uses for
        // requestPermissions, so the activity's permission callback receives it.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
