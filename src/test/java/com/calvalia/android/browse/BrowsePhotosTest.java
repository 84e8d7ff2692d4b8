/*
 * Robolectric tests that walk from the galleries list to the photo grid, then the photo strip,
 * then one full photo, each screen taken from the intent the previous step started. The first test
 * follows the drawer path and checks grid rows, titles, the tapped photo carrying into the strip,
 * and the full image's address. The second opens the grid directly without a SELECTED_ID and
 * rotates the strip, checking that its title and thumbnails survive the configuration change.
 */
package com.calvalia.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calvalia.android.ui.activities.GaleriesActivity;
import com.calvalia.android.ui.activities.PhotoActivity;
import com.calvalia.android.ui.activities.PhotosActivity;
import com.calvalia.android.ui.activities.PhotosSubActivity;
import com.wbcapp.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Job 6: a gallery's photo grid and big image, the photo strip, one photo. */
public class BrowsePhotosTest extends BrowseTestBase {

    @Test
    public void galleryGridOpensStripThenSinglePhoto() throws Exception {
        GaleriesActivity galleries = drawer(signIn(), "Galleries");
        waitFor(() -> sections(galleries).size() == 1);
        // No row view is passed; the screen reacts to position 0 alone.
        section(galleries, "New").performItemClick(null, 0, 0);
        PhotosActivity photos = nextStarted();
        assertEquals("Photos", photos.getScreenTitle());
        GridView grid = (GridView) photos.findViewById(R.id.photos);
        assertEquals(Arrays.asList("Kick-off", "Goal"), rows(grid, 2));
        // The galleries strip is hidden on the grid screen and shows only later, on
        // PhotosSubActivity.
        assertEquals(View.GONE, photos.findViewById(R.id.galleries).getVisibility());
        // A refresh installs a new adapter, so a change of adapter identity marks the reload as
        // done; the rows are then checked again.
        Object shown = grid.getAdapter();
        shadowOf(photos).clickMenuItem(R.id.action_refresh);
        waitFor(() -> grid.getAdapter() != shown);
        assertEquals(Arrays.asList("Kick-off", "Goal"), rows(grid, 2));
        // Tapping the second photo makes it the big image, so the strip opened from it starts on
        // Goal, as its title shows.
        tapRow(grid, 1);
        photos.findViewById(R.id.bigImage).performClick();

        PhotosSubActivity strip = nextStarted();
        assertEquals("Match photos - Last weekend", strip.getScreenTitle());
        TextView title = (TextView) strip.findViewById(R.id.image_title);
        assertEquals("Goal", title.getText().toString());
        ViewGroup thumbnails = (ViewGroup) strip.findViewById(R.id.galleries);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping the first thumbnail switches the shown photo back to Kick-off, which the full
        // photo below then uses.
        thumbnails.getChildAt(0).performClick();
        assertEquals("Kick-off", title.getText().toString());
        strip.findViewById(R.id.bigImage).performClick();

        PhotoActivity photo = nextStarted();
        assertTrue(photo.getIntent().getStringExtra(ACTION + "IMAGE_URL").endsWith("/media/8141_full.png"));
        // The full photo screen has its own menu index and hides the action bar.
        assertEquals(28, photo.getSelectedMenuIndex());
        assertTrue(!photo.getSupportActionBar().isShowing());
    }

    @Test
    public void singleGalleryShowsItsPhotosWithoutSelectedIdAndStripSurvivesRotation() throws Exception {
        signIn();
        // No SELECTED_ID is put, yet the grid still lists both photos.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                .putExtra(ACTION + "SELECTED_MENU_INDEX", 26).putExtra(ACTION + "SCREEN_TITLE", "Photos");
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, open).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.photos);
        assertEquals(Arrays.asList("Kick-off", "Goal"), rows(grid, 2));
        // With no row tapped, the strip opens on the first photo.
        photos.findViewById(R.id.bigImage).performClick();

        // The strip is built through a controller from the started intent, so a configuration
        // change can be applied to it.
        ActivityController<PhotosSubActivity> strip = Robolectric.buildActivity(PhotosSubActivity.class, nextIntent()).setup();
        assertEquals("Kick-off", ((TextView) strip.get().findViewById(R.id.image_title)).getText().toString());
        // Switches to landscape; strip.get() afterwards reads whichever instance the controller
        // now holds.
        RuntimeEnvironment.setQualifiers("+land");
        strip.configurationChange();
        assertEquals("Kick-off", ((TextView) strip.get().findViewById(R.id.image_title)).getText().toString());
        assertEquals(2, ((ViewGroup) strip.get().findViewById(R.id.galleries)).getChildCount());
        strip.get().findViewById(R.id.bigImage).performClick();
        assertTrue(nextIntent().getStringExtra(ACTION + "IMAGE_URL").endsWith("/media/8141_full.png"));
    }
}
