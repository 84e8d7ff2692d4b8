/*
 * Records, in the single stored AssetsData record, which package an asset belongs to. Inside a
 * lock on DBManager.class it loads the existing record, or creates one tagged with the email saved
 * in shared preferences. It then maps assetId to packageId and writes the record back through the
 * ORM DAO.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.AssetsData;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class SaveAssetsDataTask extends BaseTask<Void> {

    private long assetId;
    private long packageId;
    private BaseActivity context;

    public SaveAssetsDataTask(BaseActivity context, long assetId, long packageId) {
        // The constructor only stores the ids. All database work happens in doInBackground.
        super(false);
        this.context = context;
        this.assetId = assetId;
        this.packageId = packageId;
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... data) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            final DatabaseHelper dbHelper = ((App) context.getApplication()).getsDBHelper();
            final Dao<AssetsData, UUID> dao = dbHelper.getDao(AssetsData.class);

            // Holding the DBManager.class monitor keeps this read-modify-write from interleaving
            // with other code that locks the same monitor, so concurrent saves do not overwrite
            // each other's map entries.
            synchronized (DBManager.class) {
                AssetsData assetsData = DBManager.getAssetsData(context);
                if (assetsData == null) {
                    assetsData = new AssetsData();
                    final SharedPreferences prefs = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
                    // If no EMAIL was saved, the new record's user is null.
                    final String user = prefs.getString("EMAIL", null);
                    assetsData.setUser(user);
                }

                HashMap<Long, Long> idsMap = assetsData.getIds();
                // An asset already in the map gets its package replaced: saving asset 7 with
                // package 3, then with package 9, leaves 7→9.
                idsMap.put(assetId, packageId);
                DBManager.createOrUpdate(dao, assetsData);
            }
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", " SaveAssetsDataTask", e);
        }

        return result;
    }
}
