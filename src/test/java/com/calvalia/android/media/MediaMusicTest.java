package com.calvalia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvalia.android.ui.activities.AudioPlayerNowPlayingActivity;
import com.calvalia.android.ui.activities.MusicActivity;
import com.wbcapp.android.R;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** An album: its tracks, playing one, downloading all. */
public class MediaMusicTest extends MediaTestBase {

    @Test
    public void albumListsTracksPlaysOneAndDownloadsAll() throws Exception {
        signIn();
        // as a list row opens an album (BaseActivity.openActivity, type 6)
        MusicActivity album = open(MusicActivity.class, 150, 31);
        waitFor(() -> "Stadium anthems".equals(text(album, R.id.packageTitle)));
        assertEquals(Arrays.asList("Tracks", "Info"), tabs(album));
        assertEquals("Songs from the stands.", text(album, R.id.packageText));
        tab(album, "Tracks");
        assertEquals(Arrays.asList("Anthem", "Chant"), listed(album));
        assertEquals("00:30", text(row(album, 0), R.id.list_item_subtitle));

        album.findViewById(R.id.videoPackagePackageBtn).performClick();
        File anthem = new File(album.getFilesDir(), "ichannel/8151.mp3");
        File chant = new File(album.getFilesDir(), "ichannel/8152.mp3");
        waitFor(() -> album.getString(R.string.downloaded).equals(text(album, R.id.videoPackagePackageBtn)));
        assertTrue(anthem.length() > 0 && chant.length() > 0);

        tab(album, "Tracks");
        row(album, 1).performClick();
        AudioPlayerNowPlayingActivity player = nextStarted();
        waitFor(player::isPlaying);
        assertEquals("Chant", player.getScreenTitle());
    }
}
