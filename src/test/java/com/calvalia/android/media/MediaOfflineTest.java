/*
 * Exercises downloads kept for offline use and the video manager, on mounted storage whose size
 * each test sets. The shared helper downloads the standalone clip by playing it and the album
 * through its download button. The tests then check the files on disk, the asset-to-node map from
 * GetDownloadedVideosTask.getAssetsData, and the manager's lists, counters and space line. The
 * manager's popup menu drives the storage limit and the overwrite switch, and the edit screen
 * deletes single downloads. Purchases come from IabHelper's test hook and are always cleared in
 * finally.
 */
package com.calvalia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.services.tasks.GetDownloadedVideosTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.EditVideoManagerActivity;
import com.calvalia.android.ui.activities.MusicActivity;
import com.calvalia.android.ui.activities.VideoManagerActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.util.iab.IabHelper;
import com.wbcapp.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Downloads kept for offline use and the video manager: listing, used space, the storage limit, deleting. */
public class MediaOfflineTest extends MediaTestBase {

    /** The host's storage is mounted; each test sets its size with storageMb. */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The size of the storage holding the files folder, as the host reports it. */
    static void storageMb(Activity a, int mb) {
        // ShadowStatFs counts in blocks of 4096 bytes, so 256 blocks make 1 MB; for 100 MB that is
        // 25600 blocks. The total, free and available counts are all equal.
        ShadowStatFs.registerStats(a.getFilesDir(), mb * 256, mb * 256, mb * 256);
    }

    /** A user downloads the standalone clip by playing it from the Videos list, then all tracks of the album; back on the list. */
    static BaseActivity downloadClipAndAlbum() throws Exception {
        // Signing in and picking Videos from the menu gives the list screen that this helper hands
        // back at the end.
        Activity videos = menu(signIn(), "Videos");
        VideoPlayerNowPlayingActivity clip = tapRow(videos, "Standalone clip");
        waitFor(clip::isPlaying);
        // Playing the clip is what stores it; the player is closed once it plays so that the album
        // can be opened next.
        clip.finish();
        MusicActivity album = open(MusicActivity.class, 150, 31);
        // The button gets its click listener only after the album has loaded, so clicking any
        // earlier would do nothing.
        waitFor(() -> album.findViewById(R.id.videoPackagePackageBtn).hasOnClickListeners());
        album.findViewById(R.id.videoPackagePackageBtn).performClick();
        waitFor(() -> album.getString(R.string.downloaded).equals(text(album, R.id.videoPackagePackageBtn)));
        album.finish();
        return (BaseActivity) videos;
    }

    @Test
    public void downloadsStayOfflineAndTheVideoManagerListsPlaysAndDeletesThem() throws Exception {
        BaseActivity videos = downloadClipAndAlbum();
        File dir = new File(videos.getFilesDir(), "ichannel");
        // The HD clip must exceed 1 MB (1 << 20 bytes). The storage limit test relies on this,
        // because at 1 MB allowed the clip cannot fit alongside the rest.
        assertTrue(new File(dir, "8190_hd.mp4").length() > (1 << 20));
        assertTrue(new File(dir, "8151.mp3").length() > 0 && new File(dir, "8152.mp3").length() > 0);
        // getAssetsData maps each stored asset id to its node id: 8190 to 190 for the clip, and
        // 8151 and 8152 to the two tracks.
        Map<Long, Long> links = new HashMap<>();
        links.put(8190L, 190L);
        links.put(8151L, 151L);
        links.put(8152L, 152L);
        assertEquals(links, GetDownloadedVideosTask.getAssetsData(videos));

        storageMb(videos, 100);
        Activity settings = menu(videos, "Settings");
        settings.findViewById(R.id.videoManager).performClick();
        VideoManagerActivity manager = nextStarted();
        waitFor(() -> listed(manager).size() == 3);
        assertTrue(listed(manager).containsAll(Arrays.asList("Standalone clip", "Anthem", "Chant")));
        assertEquals("3 files downloaded", text(manager, R.id.video_downloaded));
        // 100 MB of storage at 75% allows 75 MB; with 1 MB used, 74 MB is free.
        assertEquals("Used 1 MB, free 74 MB (75% of the storage allowed)", text(manager, R.id.used));
        // The Audio tab narrows the list to tracks, and the counter switches to counting tracks.
        tab(manager, "Audio");
        assertEquals(Arrays.asList("Anthem", "Chant"), listed(manager));
        assertEquals("2 tracks downloaded", text(manager, R.id.video_downloaded));

        tab(manager, "Videos");
        row(manager, 0).performClick();
        VideoPlayerNowPlayingActivity offline = nextStarted();
        waitFor(offline::isPlaying);
        assertEquals("Standalone clip", offline.getScreenTitle());
        offline.finish();

        // The refresh action opens a popup menu, read back as the application's latest popup
        // window.
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.deleteAllVideoManager).performClick();
        EditVideoManagerActivity edit = nextStarted();
        waitFor(() -> listed(edit).contains("Standalone clip"));
        // Rows are looked up by title because each removal shifts positions. The remove icon
        // deletes the file, its asset entry and the row.
        row(edit, listed(edit).indexOf("Standalone clip")).findViewById(R.id.icRemove).performClick();
        waitFor(() -> !listed(edit).contains("Standalone clip"));
        assertFalse(new File(dir, "8190_hd.mp4").exists());
        assertFalse(GetDownloadedVideosTask.getAssetsData(edit).containsKey(8190L));
        assertEquals("2 files downloaded", text(edit, R.id.video_downloaded));
        row(edit, listed(edit).indexOf("Anthem")).findViewById(R.id.icRemove).performClick();
        waitFor(() -> !listed(edit).contains("Anthem"));
        assertFalse(new File(dir, "8151.mp3").exists());
    }

    @Test
    public void downloadWhoseVideoIsNoLongerStoredLeavesTheOthersListed() throws Exception {
        BaseActivity videos = downloadClipAndAlbum();
        // the server deleted the clip; a list update drops its stored node as GetNodeListTask does
        DBManager.deleteNodes(videos, Arrays.asList(190L));
        // Opened directly, with 0 and 19 as the arguments. The manager lists a download only while
        // its node is still stored, so only the two tracks remain.
        VideoManagerActivity manager = open(VideoManagerActivity.class, 0, 19);
        waitFor(() -> listed(manager).size() == 2);
        assertEquals(Arrays.asList("Anthem", "Chant"), listed(manager));
    }

    @Test
    public void storageLimitDeletesOldestDownloadsPastItOnlyWhenOverwriteIsOn() throws Exception {
        BaseActivity videos = downloadClipAndAlbum();
        storageMb(videos, 4);
        Activity settings = menu(videos, "Settings");
        settings.findViewById(R.id.videoManager).performClick();
        VideoManagerActivity manager = nextStarted();
        waitFor(() -> listed(manager).size() == 3);
        assertEquals(Arrays.asList("Standalone clip", "Anthem", "Chant"), listed(manager));
        // 75% of 4 MB allows 3 MB; with 1 MB used, 2 MB is free.
        assertEquals("Used 1 MB, free 2 MB (75% of the storage allowed)", text(manager, R.id.used));
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // overwrite off: 25% (1 MB) is set, nothing is deleted
        menu.findViewById(R.id.overwriteVideos).performClick();
        waitFor(() -> true);
        // 25% of 4 MB is 1 MB. With overwrite off, the 1 MB already used only drops the free space
        // to 0 MB, and all three downloads stay.
        menu.findViewById(R.id.favoritesMenu).findViewWithTag("0").performClick();
        waitFor(() -> true);
        assertEquals(3, listed(manager).size());
        assertEquals("Used 1 MB, free 0 MB (25% of the storage allowed)", text(manager, R.id.used));

        // overwrite on: the oldest download goes until the rest fits in 1 MB
        menu.findViewById(R.id.overwriteVideos).performClick();
        waitFor(() -> true);
        menu.findViewById(R.id.favoritesMenu).findViewWithTag("0").performClick();
        // The clip is both the oldest download and over 1 MB on its own, so deleting it brings
        // usage under the limit, and the two tracks stay.
        waitFor(() -> listed(manager).size() == 2);
        assertEquals(Arrays.asList("Anthem", "Chant"), listed(manager));
        // A toast tells the user that files were removed.
        assertEquals(manager.getString(R.string.some_files_have_been_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(manager.getFilesDir(), "ichannel/8190_hd.mp4").exists());
        assertFalse(GetDownloadedVideosTask.getAssetsData(manager).containsKey(8190L));

        // storage too small for any file: the tracks go too
        storageMb(manager, 2);
        // Picking the same option again applies the limit to the smaller storage, with overwrite
        // still on.
        menu.findViewById(R.id.favoritesMenu).findViewWithTag("0").performClick();
        waitFor(() -> listed(manager).isEmpty());
        assertFalse(new File(manager.getFilesDir(), "ichannel/8151.mp3").exists());
    }

    @Test
    public void videoManagerOffersHdOnlyWhileItIsPurchased() throws Exception {
        BaseActivity home = signIn();
        storageMb(home, 100);
        // Both the SD and the HD package of 130 count as owned, so the lesson can be played, and
        // so stored, in either quality.
        IabHelper.setOwnedSkusForTest("package_sd_130", "package_hd_130");
        try {
            VideoPackageInfoActivity pkg = MediaPackageTest.openPackage();
            waitFor(() -> shown(pkg, R.id.videoPackagePackageBtn));
            // Each pass picks a quality on the package screen and plays the first lesson, storing
            // one file per quality.
            for (int quality : new int[] {R.id.sd, R.id.hd}) {
                pkg.findViewById(quality).performClick();
                tab(pkg, "Videos");
                row(pkg, 0).performClick();
                VideoPlayerNowPlayingActivity player = nextStarted();
                waitFor(player::isPlaying);
                player.finish();
            }
            pkg.finish();
            File dir = new File(home.getFilesDir(), "ichannel");
            assertTrue(new File(dir, "8132_sd.mp4").exists() && new File(dir, "8132_hd.mp4").exists());
            assertEquals("HD", downloadedQuality());

            // HD no longer owned: the package screen refreshes the purchase state, the manager offers SD
            IabHelper.setOwnedSkusForTest("package_sd_130");
            VideoPackageInfoActivity sdOnly = MediaPackageTest.openPackage();
            waitFor(() -> shown(sdOnly, R.id.videoPackagePackageBtn));
            sdOnly.finish();
            assertEquals("SD", downloadedQuality());
        } finally {
            // Called with no SKUs, the test hook leaves nothing owned for the tests that follow.
            IabHelper.setOwnedSkusForTest();
        }
    }

    /** The quality label of the single download the video manager lists (Lesson 1). */
    private static String downloadedQuality() throws Exception {
        // A new manager is opened on every call and finished before returning, so each label is
        // read from a new screen.
        VideoManagerActivity manager = open(VideoManagerActivity.class, 0, 19);
        waitFor(() -> listed(manager).size() == 1);
        assertEquals("Lesson 1", listed(manager).get(0));
        String quality = text(row(manager, 0), R.id.list_item_subtitle);
        manager.finish();
        return quality;
    }
}
