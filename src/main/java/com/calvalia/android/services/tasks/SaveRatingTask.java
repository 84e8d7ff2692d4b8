/*
 * Sends a star rating for a node to the server and, if the server accepts it, marks the node as
 * rated locally. The id and stars pairs are built in the constructor, and the auth token is added
 * just before sending. All pairs travel in the URL query string. On success the node's
 * NodeDataToSave is updated and written through the DAO, and a toast confirms the rating.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;
import android.widget.Toast;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TokenParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SaveRatingTask extends BaseTask<Void> {
    private static final String RATING_ACCEPTED = "Your rating (%s stars) was accepted";

    /**
     * Fetched in the constructor. If that fails it stays null, and the failure is only logged.
     */
    private Dao<NodeDataToSave, UUID> dao;
    private final float rating;
    private BaseActivity context;
    private Node node;
    private List<NameValuePair> data;

    public SaveRatingTask(BaseActivity context, Node node, float rating) {
        super(false);
        this.context = context;
        this.node = node;
        this.rating = rating;

        data = new ArrayList<>();
        data.add(new BasicNameValuePair("id", Long.toString(node.getId())));
        // Float.toString keeps the fraction: a rating of 4.5 is sent as "4.5", and 4 is sent as
        // "4.0".
        data.add(new BasicNameValuePair("stars", Float.toString(rating)));

        final DatabaseHelper dbHelper = ((App) context.getApplication()).getsDBHelper();
        try {
            dao = dbHelper.getDao(NodeDataToSave.class);
        } catch (Exception e) {
            Log.e("ichannelsports", " SaveRatingTask", e);
        }
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... params) {
        final TaskResult<Void> result = new TaskResult<>();

        try {
            final App app = (App) context.getApplication();
            // The token is added to this.data itself, so running the task twice would add it
            // twice.
            app.addToken(this.data);
            // Example: id 42 and 4.5 stars give "id=42&stars=4.5", followed by the token pairs,
            // percent-encoded as UTF-8.
            final String paramString = URLEncodedUtils.format(this.data, "utf-8");
            final String url = Constants.Urls.RATING_URL + "?" + paramString;
            // The POST body is null; the server reads every value from the query string built
            // above.
            final String json = HttpUtil.post(url, null);
            final TokenParser parser = new TokenParser(json);

            final TaskResultInfo resultInfo = parser.getTaskResultInfo(this.data);
            result.setInfo(resultInfo);
            if (!resultInfo.getStatus()) {
                result.setError(true);
            } else {
                final NodeDataToSave nodeDataToSave = node.getNodeDataToSave();
                nodeDataToSave.setRated(true);
                // The local count is copied from node.getRatingCount(); this task does not change
                // that count itself.
                nodeDataToSave.setRatingCount(node.getRatingCount());
                DBManager.createOrUpdate(dao, nodeDataToSave);
            }
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", " SaveRatingTask", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(TaskResult<Void> result) {
        super.onPostExecute(result);

        if (!result.isError()) {
            // The cast drops the fraction, so a 4.5 rating is shown as "4 stars". No toast appears
            // on error.
            Toast.makeText(context, String.format(RATING_ACCEPTED, (int) rating), Toast.LENGTH_SHORT).show();
        }
    }
}
