/*
 * Runs the app's server tasks through the task manager of a LoginActivity that is rebuilt before
 * each test, against the content server in the same JVM. Each test checks both the TaskResult the
 * listener receives and the side effects: the session token, the stored preferences, dialogs and
 * toasts. The run helper is the only path every test takes: it hands a task to the manager, waits
 * until the listener fires and then unwraps the result. One test takes the server offline and must
 * always bring it back for the tests after it.
 */
package com.calvalia.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.calvalia.android.App;
import com.calvalia.android.AppTestBase;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.tasks.DeleteMessageTask;
import com.calvalia.android.services.tasks.GetNodeListTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.LoginTask;
import com.calvalia.android.services.tasks.SaveRatingTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;

/** Tasks run the way the app runs them (its task manager), against the server in this JVM. */
public class CoreTasksTest extends AppTestBase {

    /**
     * Rebuilt before every test, so each test gets a new activity and a new task manager.
     */
    private BaseActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the task through the activity's task manager and returns what the listener got. */
    @SuppressWarnings("unchecked")
    <T> TaskResult<T> run(BaseTask<T> task) throws Exception {
        // A one-element array lets the listener lambda record the finished task, because a lambda
        // cannot assign a local variable.
        final BaseTask<?>[] done = new BaseTask<?>[1];
        activity.getTaskManager().executeTask(task, t -> done[0] = t, null);
        waitFor(() -> done[0] != null);
        // The listener receives a BaseTask<?>, so the result is cast back to TaskResult<T> without
        // a check. Waiting first means get() reads a task that has already reported.
        return (TaskResult<T>) done[0].get();
    }

    @Test
    public void loginOfRegisteredUserGivesTokenAndUserData() throws Exception {
        // nanoTime makes the address new on every run, so the registration never collides with an
        // account the server already holds.
        String email = "core" + System.nanoTime() + "@example.com";
        // The user is registered with a direct HTTP call, with the at sign escaped as %40, so that
        // only the login goes through a task.
        HttpUtil.post(Constants.Urls.REGISTER_USER_URL + "?email=" + email.replace("@", "%40")
                + "&password=pw123456&firstname=Cora&lastname=Lee&zip=12345&device_id=other", null);

        TaskResult<Void> result = run(new LoginTask(activity, email, "pw123456"));
        assertFalse(result.isError());
        // the task asked for a progress dialog: shown while it ran, gone once it is done
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        App app = (App) activity.getApplication();
        String token = app.getDevice().getMd5Token();
        assertFalse(app.isLoginNeeded());
        SharedPreferences sp = activity.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
        assertEquals(email, sp.getString("EMAIL", null));
        assertEquals("Cora", sp.getString("FIRSTNAME", null));
        // After a successful login the email and first name are stored, but no password may be.
        assertNull(sp.getString("PASSWORD", null));
        // the server knows the session the app keeps
        TokenParser me = new TokenParser(HttpUtil.post(Constants.Urls.USER_URL + "?token=" + token, null));
        assertTrue(me.getTaskResultInfo(null).getStatus());
        assertEquals(email, me.getUser().getEmail());
    }

    @Test
    public void wrongPasswordGivesServerMessage() throws Exception {
        TaskResult<Void> result = run(new LoginTask(activity, "demo@example.com", "wrong"));
        assertTrue(result.isError());
        // The main message and the password field's message differ; both come from the same failed
        // reply.
        assertEquals("Invalid email or password", result.getInfo().getMainMessage());
        assertEquals("Wrong email or password\n", result.getInfo().getMessages().get("password"));
        // A failed login leaves the app still needing a login.
        assertTrue(((App) activity.getApplication()).isLoginNeeded());
    }

    @Test
    public void nodeListOfParentGivesSeededChildren() throws Exception {
        TaskResult<List<Node>> result = run(new GetNodeListTask(activity, -1, -1, false, 120L, false));
        assertFalse(result.isError());
        List<String> names = new ArrayList<>();
        for (Node n : result.getResult()) {
            names.add(n.getName());
        }
        // The names must arrive in exactly this order, the order of node 120's children on the
        // server.
        assertEquals(Arrays.asList("Training basics", "Match photos", "Stadium anthems", "Club website",
                "Training guide", "Youth Academy"), names);
    }

    @Test
    public void nodeWithAudioUrlsButNoChildrenRequestedIsGiven() throws Exception {
        GetNodeTask task = new GetNodeTask(activity, 150L, 11, false, true, false, false);
        // The audio URL option is set before the task runs; the test asserts only that the node
        // still loads with it on.
        task.setSetAudioUrl(true);
        TaskResult<Node> result = run(task);
        assertFalse(result.isError());
        assertEquals("Stadium anthems", result.getResult().getName());
    }

    @Test
    public void ratingAndMessageDeleteWithoutConnectionFail() throws Exception {
        // The node is fetched while the server is still online, before it is taken down.
        Node node = CoreDbTest.serverList("parent_id=120").get(0);
        ContentServer.setOffline(true);
        try {
            assertTrue(run(new SaveRatingTask(activity, node, 4)).isError());
            // the user is not told the rating was accepted
            assertNull(ShadowToast.getTextOfLatestToast());
            DeleteMessageTask delete = new DeleteMessageTask();
            delete.setId(1);
            assertTrue(run(delete).isError());
        } finally {
            // Runs even when an assertion fails, because every later test needs the server to be
            // online.
            ContentServer.setOffline(false);
        }
    }
}
