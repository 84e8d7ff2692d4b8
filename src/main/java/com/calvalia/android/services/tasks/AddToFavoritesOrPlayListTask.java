/*
 * Brings each stored favorites list or playlist into line with a selection of list ids for one
 * node in one quality. First it stores the selected ids on the node and saves it. Then it loads
 * every list of the chosen kind and compares each one's child ids with the node's id, which is
 * offset for HD. A list that is selected but lacks the node gains it, a list that has the node but
 * is not selected loses it, and only these changed lists are saved and reported to analytics. An
 * exception stops the loop, so lists already saved stay changed and the result is marked as an
 * error.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Analytics;
import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class AddToFavoritesOrPlayListTask extends BaseTask<Void> {

	private Node node;
	private boolean isSd;
	private boolean isFavorites;

	/**
	 * Only the keys are read: each key is a selected list id, already offset for HD, and the
	 * values are never used.
	 */
	private Map<Long, Long> favoritesList;
	private BaseActivity activity;

	public AddToFavoritesOrPlayListTask(BaseActivity activity,
			Map<Long, Long> favoritesList, Node node, boolean isFavorites,
			boolean isSd) {

		super(true);
		this.favoritesList = favoritesList;
		this.node = node;
		this.activity = activity;
		this.isFavorites = isFavorites;
		this.isSd = isSd;
	}

	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {

		TaskResult<Void> result = new TaskResult<Void>();

		long idTemp = 0;
		try {
			ArrayList<Long> favListIds = new ArrayList<Long>();
			// Copies the map's keys in iteration order, so the node stores exactly the selected
			// ids, offsets included.
			for (Long favlist : favoritesList.keySet()) {
				favListIds.add(favlist);
			}
			node.setFavoritesListIds(favListIds);

			DBManager.saveInnerNodeData(activity, node);

			DatabaseHelper mDBHelper = ((App) activity.getApplication())
					.getsDBHelper();

			Dao<FavoritesList, UUID> favDAO = mDBHelper
					.getDao(FavoritesList.class);
			Dao<PlayList, UUID> listDAO = mDBHelper.getDao(PlayList.class);
			List<FavoritesList> favoritesLists = null;
			List<PlayList> playList = null;
			if (isFavorites) {
				favoritesLists = DBManager.getFavoritesLists(activity, favDAO);
			} else {
				playList = DBManager.getPlayLists(activity, listDAO);
			}
			// HD entries are stored with an id offset
			idTemp = node.getId();
			if (!isSd) {
				idTemp += Constants.DataBase.START_ID_FOR_HD;
			}
			if (!isFavorites) {
				// The raw-type cast lets one loop handle playlists as well, and the loop only
				// calls methods from FavoritesOrPlayListBase until it saves.
				favoritesLists = (List<FavoritesList>) (List) playList;
			}
			for (FavoritesOrPlayListBase favlist : favoritesLists) {
				// the selection holds HD entries under the list id + 10000, as the node does
				long selectedId = isSd ? favlist.getId() : favlist.getId() + Constants.DataBase.START_ID_FOR_HD;

				// Non-null only when this list already holds the node in the chosen quality,
				// compared by the numeric value of idTemp.
				Long existingId = null;
				if (favlist.getChildIds() != null) {
					for (Long id : favlist.getChildIds()) {
						if (idTemp == id) {
							existingId = id;
							break;
						}

					}
				}
				// Worked case: for node 5 in HD and list 3, the list gains 5 + START_ID_FOR_HD if
				// the map has the key 3 + START_ID_FOR_HD and the list does not already hold it; a
				// list that holds it and is still selected is left alone.
				if (existingId == null
						&& favoritesList.containsKey(selectedId)) {
					ArrayList<Long> childList = favlist.getChildIds();
					if (childList == null) {
						childList = new ArrayList<Long>();
						favlist.setChildIds(childList);
					}
					childList.add(idTemp);
					if (isFavorites) {

						DBManager.createOrUpdate(favDAO,
								(FavoritesList) favlist);
					} else {

						DBManager.createOrUpdate(listDAO, (PlayList) favlist);
					}

					sendAnalitycs(activity, favlist, isFavorites);
					Analytics.trackListAction(activity, node,
							Constants.Urls.Analytics.Action.Add, isFavorites ? Constants.Urls.Analytics.Type.Favourites : Constants.Urls.Analytics.Type.Playlist);

				} else if (existingId != null
						&& !favoritesList.containsKey(selectedId)) {
					// Removal is the mirror case, where the list holds the node but its selected
					// id is no longer in the map.
					ArrayList<Long> childList = favlist.getChildIds();
					// existingId is a Long, so this removes by value and not by index.
					childList.remove(existingId);
					if (isFavorites) {

						DBManager.createOrUpdate(favDAO,
								(FavoritesList) favlist);
					} else {

						DBManager.createOrUpdate(listDAO, (PlayList) favlist);
					}
					sendAnalitycs(activity, favlist, isFavorites);
					Analytics.trackListAction(activity, node,
							Constants.Urls.Analytics.Action.Delete, isFavorites ? Constants.Urls.Analytics.Type.Favourites : Constants.Urls.Analytics.Type.Playlist);
				}

			}

		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "AddToFavoritesTask", e);
		}

		return result;
	}

	/**
	 * Reads back the list's nodes by the list's id and reports their names joined with ", ", so an
	 * empty list sends an empty string. The calls above make it only after the list is saved.
	 */
	public static void sendAnalitycs(BaseActivity activity,
			FavoritesOrPlayListBase favlist, boolean isFavorites)
			throws SQLException {
		List<Node> nodes = DBManager.getFavorites(activity, favlist.getId(),
				isFavorites);
		StringBuilder data = new StringBuilder();
		for (Node node : nodes) {
			data.append(node.getName());
			data.append(", ");
		}
		AnalitycsBl.playlistOrFavoritesIsChanged(activity, favlist.getName(),
				data.toString(), isFavorites);
	}

}
