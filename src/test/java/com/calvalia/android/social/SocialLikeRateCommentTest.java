/*
 * Covers liking, rating and commenting on the player and package info screens, checked against the
 * server's node record through node(). rate() opens the rating popup by lifting a touch on the
 * bar, then moves the popup's own bar to the wanted stars with D-pad presses. popupText() and
 * comments() read the popup and list text. Tests check that the heart moves the like count on
 * screen and on the server, and that a rating raises the rater count once per user. They also
 * check that the screen shows the server's average, that a new comment comes first, and that an
 * empty comment is refused before sending.
 */
package com.calvalia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvalia.android.model.Comment;
import com.calvalia.android.ui.activities.CommentsActivity;
import com.calvalia.android.ui.activities.VideoPackageInfoActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.wbcapp.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: like and unlike (heart), rating, comments; and the rules they rest on. */
public class SocialLikeRateCommentTest extends SocialTestBase {

    /** Touches the rating bar (the popup opens on lifting the finger) and gives stars on the popup's bar. */
    static PopupWindow rate(Activity a, int stars) {
        // A single ACTION_UP at (1,1) is enough, since the popup opens when the finger lifts.
        a.findViewById(R.id.ratingBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The latest popup window of the application is the one the touch just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RatingBar bar = (RatingBar) popup.getContentView().findViewById(R.id.rating);
        // The press count is the difference from the popup's current rating: for example, current
        // 2 and wanted 4 gives 2 right presses, and current 4 and wanted 1 gives 3 left presses.
        int steps = stars - (int) bar.getRating();
        for (int i = 0; i < Math.abs(steps); i++) {
            int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        return popup;
    }

    static String popupText(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * Joins every comment's text with a ';' after each, so a prefix check such as "First!;" tests
     * the comment at the top.
     */
    static String comments(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((Comment) list.getAdapter().getItem(i)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void heartLikesAndUnlikes() throws Exception {
        signInNewUser();
        VideoPlayerNowPlayingActivity player = clip(190, "Standalone clip", true);
        ToggleButton heart = (ToggleButton) player.findViewById(R.id.heart);
        // The server's like count is the baseline the screen label and later server values are
        // compared with.
        int likes = node(190).getInt("favourite_cnt");
        assertFalse(heart.isChecked());
        assertEquals(likes + "", text(player, R.id.likesNumber));

        // The label moves at once on the click; the server flag is then awaited and its count must
        // move by one too.
        heart.performClick();
        assertTrue(heart.isChecked());
        assertEquals((likes + 1) + "", text(player, R.id.likesNumber));
        waitFor(() -> node(190).getInt("is_favourite") == 1);
        assertEquals(likes + 1, node(190).getInt("favourite_cnt"));

        heart.performClick();
        assertFalse(heart.isChecked());
        assertEquals(likes + "", text(player, R.id.likesNumber));
        waitFor(() -> node(190).getInt("is_favourite") == 0);
        assertEquals(likes, node(190).getInt("favourite_cnt"));
    }

    @Test
    public void ratingPopupSendsTheStarsAndShowsTheNewAverage() throws Exception {
        signInNewUser();
        VideoPackageInfoActivity pack = packageScreen(130, "Training basics");
        int raters = node(130).getInt("rating_cnt");
        PopupWindow popup = rate(pack, 1);
        assertEquals("1", popupText(popup, R.id.userRating));
        // The screen's own rating line updates as soon as the popup bar changes, before the server
        // answers.
        assertEquals("Your rating is: 1", text(pack, R.id.yourRating));
        waitFor(() -> node(130).getInt("rating_cnt") == raters + 1);
        // The node is fetched once after the count rose; the screen's bar must then reach that
        // server average.
        JSONObject n = node(130);
        // the server's average and count come back to the screen; the popup keeps the user's stars
        waitFor(() -> ((RatingBar) pack.findViewById(R.id.ratingBar)).getRating() == n.getInt("rating"));
        assertEquals(n.getInt("rating_cnt") + "", text(pack, R.id.usersNumber));
        assertEquals(1f, ((RatingBar) popup.getContentView().findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("Your rating (1 stars) was accepted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsScreenListsAndAddsComments() throws Exception {
        signInNewUser();
        VideoPackageInfoActivity pack = packageScreen(130, "Training basics");
        // On the package screen this button opens CommentsActivity.
        pack.findViewById(R.id.lockRotationBtn).performClick();
        CommentsActivity screen = nextStarted();
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Great package for beginners.", ((Comment) list.getAdapter().getItem(0)).getText());
        View row = list.getAdapter().getView(0, null, list);
        // The row is built fresh through getView, so its text comes from the adapter and not from
        // a laid-out child.
        assertEquals("Carla Coach added a comment on 2015-03-02 09:00:00", ((TextView) row.findViewById(R.id.commentUser)).getText().toString());
        int count = list.getAdapter().getCount();

        ((EditText) screen.findViewById(R.id.commentET)).setText("Clear and short");
        screen.findViewById(R.id.commentBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        // The new comment is placed at position 0, ahead of the older ones.
        assertEquals("Clear and short", ((Comment) list.getAdapter().getItem(0)).getText());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.commentUser)).getText().toString().startsWith("Sam Social added a comment"));
        assertEquals("", text(screen, R.id.commentET));
        // The result intent carries the new comment count back to the screen that opened comments.
        assertEquals(count + 1, shadowOf(screen).getResultIntent().getIntExtra("com.calvalia.android.intent.action.COMMENT_CNT", 0));
    }

    /** The rater count rises on the first rating only; the rating is remembered for the popup. */
    @Test
    public void secondRatingKeepsTheCountAndThePopupRemembersIt() throws Exception {
        signInNewUser();
        VideoPlayerNowPlayingActivity player = clip(190, "Standalone clip", true);
        int raters = node(190).getInt("rating_cnt");
        // The popup is dismissed before waiting; the count must rise on the server and on the
        // screen.
        rate(player, 2).dismiss();
        waitFor(() -> node(190).getInt("rating_cnt") == raters + 1 && text(player, R.id.usersNumber).equals((raters + 1) + ""));
        frame();

        PopupWindow again = rate(player, 4);
        assertEquals("4", popupText(again, R.id.userRating));
        waitFor(() -> text(player, R.id.yourRating).equals("Your rating is: 4"));
        // A second rating by the same user changes the shown rating but not the rater count.
        assertEquals((raters + 1) + "", text(player, R.id.usersNumber));
        again.dismiss();
        frame();

        // A newly built player must show the stored rating 4, and rating 4 again needs no key
        // presses.
        VideoPlayerNowPlayingActivity reopened = clip(190, "Standalone clip", true);
        assertEquals("Your rating is: 4", text(reopened, R.id.yourRating));
        assertEquals("4", popupText(rate(reopened, 4), R.id.userRating));
        assertEquals(raters + 1, node(190).getInt("rating_cnt"));
    }

    /** An empty comment is refused before sending, on the comments screen and in the player's popup; the popup's add counts up. */
    @Test
    public void emptyCommentIsRefusedAndThePlayersPopupAdds() throws Exception {
        signInNewUser();
        int onServer = node(190).getInt("comment_cnt");
        VideoPlayerNowPlayingActivity player = clip(190, "Standalone clip", true);
        // On the player the same button opens a comments popup instead of a new screen.
        player.findViewById(R.id.lockRotationBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ListView list = (ListView) content.findViewById(R.id.list);
        // Waits until the popup lists every comment the server had before the test.
        waitFor(() -> list.getAdapter().getCount() == onServer);

        content.findViewById(R.id.commentBtn).performClick();
        // Clicking with an empty field must show this error dialog instead of sending.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", shadowOf(refused).getTitle().toString());
        assertEquals("Please fill in the fields correctly.", shadowOf(refused).getMessage().toString());
        refused.dismiss();

        ((EditText) content.findViewById(R.id.commentET)).setText("First!");
        content.findViewById(R.id.commentBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == onServer + 1);
        assertTrue(comments(list).startsWith("First!;"));
        // The player's count label follows the added comment, and the server count rises by one.
        assertEquals((onServer + 1) + "", text(player, R.id.count));
        assertEquals(onServer + 1, node(190).getInt("comment_cnt"));

        // CommentsActivity is opened directly with menu index 34 and the node id as a long extra.
        CommentsActivity screen = open(CommentsActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 34).putExtra("com.calvalia.android.intent.action.ID", 190L));
        ListView screenList = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> screenList.getAdapter().getCount() == onServer + 1);
        screen.findViewById(R.id.commentBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        frame();
        // The refused empty comment leaves the server count unchanged.
        assertEquals(onServer + 1, node(190).getInt("comment_cnt"));
    }
}
