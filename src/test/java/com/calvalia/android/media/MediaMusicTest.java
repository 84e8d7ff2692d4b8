/*
 * Drives the album screen and the audio player on top of the shared media test setup. A signed-in
 * user opens an album, sees its tracks, downloads them all and plays one. The player is also
 * opened directly for single clips through the player helper, which builds the intent the album
 * screen sends, so the quality and caption tests skip the lists.
 */
package com.calvalia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvalia.android.ui.activities.AudioPlayerNowPlayingActivity;
import com.calvalia.android.ui.activities.MusicActivity;
import com.calvalia.android.ui.activities.WebViewActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        // The subtitle shows the track's length as minutes and seconds.
        assertEquals("00:30", text(row(album, 0), R.id.list_item_subtitle));

        album.findViewById(R.id.videoPackagePackageBtn).performClick();
        // Each track is stored under the files directory, named by its asset id with an mp3
        // suffix.
        File anthem = new File(album.getFilesDir(), "ichannel/8151.mp3");
        File chant = new File(album.getFilesDir(), "ichannel/8152.mp3");
        // The button's label turning into the downloaded string marks the end of the whole album's
        // download; only after that are both file sizes checked.
        waitFor(() -> album.getString(R.string.downloaded).equals(text(album, R.id.videoPackagePackageBtn)));
        assertTrue(anthem.length() > 0 && chant.length() > 0);

        tab(album, "Tracks");
        // Row 1 is the second track, Chant, so the player must show that title.
        row(album, 1).performClick();
        AudioPlayerNowPlayingActivity player = nextStarted();
        waitFor(player::isPlaying);
        assertEquals("Chant", player.getScreenTitle());
    }

    @Test
    public void playerOffersBothQualitiesOfAClipThatHasBoth() throws Exception {
        signIn();
        AudioPlayerNowPlayingActivity clip = player(190);
        waitFor(clip::isPlaying);
        assertTrue(shown(clip, R.id.sd) && shown(clip, R.id.hd));
    }

    @Test
    public void captionWithoutLinkAfterOneWithLinkOpensNothing() throws Exception {
        signIn();
        AudioPlayerNowPlayingActivity player = player(131);
        waitFor(player::isPlaying);
        // Seeking to 0.7 of the clip lands in a caption that carries a link, so a tap opens the
        // web view. Seeking back to 0.1 lands in the first caption, which has no link, so a tap
        // must start nothing.
        MediaPlayerTest.seek(player, 0.7f);
        assertEquals("Warm-up guide", text(player, R.id.packageDescription));
        player.findViewById(R.id.packageDescriptionLayout).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        MediaPlayerTest.seek(player, 0.1f);
        assertEquals("Stretch first", text(player, R.id.packageDescription));
        player.findViewById(R.id.packageDescriptionLayout).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** The player as MusicActivity.openAudioPlay opens it for a single node. */
    static AudioPlayerNowPlayingActivity player(long id) {
        // ID and SELECTED_ID both carry the node id. SD quality and single-item mode are set as
        // the album screen sets them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerNowPlayingActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 15)
                .putExtra("com.calvalia.android.intent.action.ID", id)
                .putExtra("com.calvalia.android.intent.action.SELECTED_ID", id)
                .putExtra("com.calvalia.android.intent.action.IS_SD", true)
                .putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true);
        return Robolectric.buildActivity(AudioPlayerNowPlayingActivity.class, intent).setup().get();
    }
}
