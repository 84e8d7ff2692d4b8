/*
 * Stores the app's content tree through ORMLite DAOs taken from the application's DatabaseHelper,
 * and reads it back. Each node is kept as two rows that share one id. A NodeDataToSave row holds
 * the server data plus id lists that point into the Asset, Feature and Section tables, and an
 * InnerNodeDataToSave row holds local state such as selection, order and favourites membership.
 * Write paths flatten a Node into these rows, mostly inside transactions. Read paths query by id,
 * rebuild Nodes in setNode and setNodes, and pass them to GetNodeListTask.setDataToNodeList.
 * Per-user data is keyed on the EMAIL shared preference, and the login and logout helpers move
 * local node state between InnerNodeDataToSave and UsersData.
 */
package com.calvalia.android.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetsData;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.InnerFeature;
import com.calvalia.android.model.InnerNodeDataToSave;
import com.calvalia.android.model.Message;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.UsersData;
import com.calvalia.android.services.tasks.GetNodeListTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Static helpers only, with no state besides TAG. Every method looks up its DAOs from the helper
 * on each call, so no DAO or connection is held between calls.
 */
public class DBManager {

	public static final String TAG = DBManager.class.getSimpleName();

	/**
	 * Returns the current user's favourites lists by matching the user column against the stored
	 * EMAIL preference. The caller supplies the DAO.
	 */
	public static List<FavoritesList> getFavoritesLists(BaseActivity context, Dao<FavoritesList, UUID> favDAO) throws SQLException {
		return favDAO.queryBuilder().where().eq("user", context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE).getString("EMAIL", null)).query();
	}

	/**
	 * Looks the list up by its numeric id column, not by the UUID key, and returns the first match
	 * or null when there is none.
	 */
	public static FavoritesList getFavoritesList(BaseActivity context, long id) throws SQLException {
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<FavoritesList, UUID> favDAO = helper.getDao(FavoritesList.class);
		List<FavoritesList> list = favDAO.queryBuilder().where().eq("id", id).query();
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Moves all local node state out of the shared InnerNodeDataToSave table into UsersData rows
	 * tagged with the user who is logging out, so the next account starts with an empty inner
	 * table. The rows are read before the delete and carried in memory, because the delete that
	 * follows removes every row in the table.
	 */
	public static void prepareInnerDataToLogout(BaseActivity context) throws SQLException {
		String user = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE).getString("EMAIL", null);
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);
		List<InnerNodeDataToSave> nodeDataList = innerNodeDataToSaveDao.queryBuilder().query();

		// A delete builder with no where clause matches every row, so this clears the inner data
		// of all nodes, not just the current user's.
		DeleteBuilder<InnerNodeDataToSave, UUID> innerNodeDataDeleteBuilder = innerNodeDataToSaveDao.deleteBuilder();
		innerNodeDataToSaveDao.delete(innerNodeDataDeleteBuilder.prepare());

		List<UsersData> usersDataList = new ArrayList<>();
		for (InnerNodeDataToSave node : nodeDataList) {
			// Each saved inner row is wrapped in a new UsersData that is bound to the departing
			// user's EMAIL.
			UsersData usersData = new UsersData();
			usersData.setInnerNodeDataToSave(node);
			usersData.setUser(user);
			usersDataList.add(usersData);
		}

		Dao<UsersData, UUID> usersDataDao = helper.getDao(UsersData.class);
		// The list overload of createOrUpdate writes all the wrappers in one transaction.
		createOrUpdate(helper, usersDataDao, usersDataList);
	}

	/**
	 * Reverses prepareInnerDataToLogout for the user who is now signed in: that user's UsersData
	 * rows are read, deleted, and their inner node data written back into InnerNodeDataToSave.
	 * Then every stored NodeDataToSave whose id was not restored gets a new inner row with only
	 * its id set, so every server node again has an inner partner for setNodes to pair with.
	 */
	public static void prepareInnerDataToLogin(BaseActivity context) throws SQLException {
		SharedPreferences sp = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
		String user = sp.getString("EMAIL", null);
		DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();

		Dao<UsersData, UUID> usersDataDao = helper.getDao(UsersData.class);
		List<UsersData> nodeDataList = usersDataDao.queryBuilder().where().eq("user", user).query();

		DeleteBuilder<UsersData, UUID> usersDataBuilder = usersDataDao.deleteBuilder();
		// The delete uses the same user filter as the query, so other users' saved rows stay for
		// their next login.
		usersDataBuilder.where().eq("user", user);
		usersDataDao.delete(usersDataBuilder.prepare());

		List<InnerNodeDataToSave> innerDataList = new ArrayList<>();
		List<Long> ids = new ArrayList<>();
		for (UsersData usersData : nodeDataList) {
			innerDataList.add(usersData.getInnerNodeDataToSave());
			// The restored ids are collected so the default rows created below skip nodes that
			// already have their saved state back.
			ids.add(usersData.getInnerNodeDataToSave().getId());
		}

		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);
		createOrUpdate(helper, innerNodeDataToSaveDao, innerDataList);

		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		QueryBuilder<NodeDataToSave, UUID> queryBuilder = nodeDataToSaveDao.queryBuilder();
		List<NodeDataToSave> nodeList = queryBuilder.where().notIn("id", ids).query();

		for (NodeDataToSave nodeDataToSave : nodeList) {
			// Only the id is copied from the server row; every other field keeps the value a new
			// InnerNodeDataToSave starts with.
			InnerNodeDataToSave innerNodeDataToSave = new InnerNodeDataToSave();
			innerNodeDataToSave.setId(nodeDataToSave.getId());
			createOrUpdate(innerNodeDataToSaveDao, innerNodeDataToSave);
		}
	}

	public static List<PlayList> getPlayLists(BaseActivity context, Dao<PlayList, UUID> favDAO) throws SQLException {
		return favDAO.queryBuilder().where().eq("user", context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE).getString("EMAIL", null)).query();
	}

	public static <T> void createOrUpdate(Dao<T, UUID> dao, T object) throws SQLException {
		dao.createOrUpdate(object);
	}

	public static <T> void create(Dao<T, UUID> dao, T object) throws SQLException {
		dao.create(object);
	}

	/**
	 * ORMLite returns the row already stored when one with the same id exists; otherwise it
	 * inserts the object and returns it. saveNodeFromServerWithoutTransaction relies on this to
	 * keep existing local state.
	 */
	public static <T> T createIfNotExists(Dao<T, UUID> dao, T object) throws SQLException {
		return dao.createIfNotExists(object);
	}

	/**
	 * Upserts a whole list inside one ORMLite transaction on the helper's connection source, so an
	 * exception rolls back every row written so far. The Callable's Intent return type carries
	 * nothing; call returns null.
	 */
	public static <T> void createOrUpdate(DatabaseHelper helper, final Dao<T, UUID> dao, final List<T> list) throws SQLException {

		Callable<Intent> callable = new Callable<Intent>() {
			@Override
			public Intent call() throws Exception {
				createOrUpdaterWithoutTransaction(dao, list);
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Upserts each element in list order without opening a transaction, for callers that are
	 * already inside one. A null list does nothing.
	 */
	private static <T> void createOrUpdaterWithoutTransaction(Dao<T, UUID> dao, List<T> list) throws SQLException {
		if (list != null)
			for (T ob : list) {
				dao.createOrUpdate(ob);
			}
	}

	public static <T> List<T> getList(Dao<T, UUID> dao) throws SQLException {
		return dao.queryBuilder().query();
	}

	/**
	 * Selects rows whose columnIdName is in values, optionally sorted ascending by id, and returns
	 * a new ArrayList. The id order lets callers pair NodeDataToSave and InnerNodeDataToSave
	 * results by index: for ids 7, 3, 5 both queries return 3, 5, 7 in the same positions.
	 */
	public static <T> ArrayList<T> getList(Dao<T, UUID> dao, String columnIdName, List<Long> values, boolean isSortById) throws SQLException {
		QueryBuilder<T, UUID> queryBuilder = dao.queryBuilder();
		if (isSortById)
			queryBuilder.orderBy("id", true);
		return new ArrayList<>(queryBuilder.where().in(columnIdName, values).query());
	}

	/**
	 * Returns the first row whose column equals value, or null on no match. Callers use it to look
	 * up a single row by node id.
	 */
	public static <T> T get(Dao<T, UUID> dao, String columnIdName, long value) throws SQLException {
		List<T> list = dao.queryBuilder().where().eq(columnIdName, value).query();
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Writes one server node, its assets, features, sections, tags and all its descendants in a
	 * single transaction. The order flag is false, so stored order values are left unchanged.
	 */
	public static void saveNodeFromServer(final BaseActivity context, final Node node) throws SQLException {
		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			@Override
			public Intent call() throws Exception {
				saveNodeFromServerWithoutTransaction(helper, node, false);
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Stores a node's inner row and, inside the same transaction, copies its HD and SD prices and
	 * purchase flags onto each direct child before storing each child's inner row.
	 */
	public static void savePurchasedState(final BaseActivity context, final Node node) throws SQLException {
		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			@Override
			public Intent call() throws Exception {
				DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();

				Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

				createOrUpdate(innerNodeDataToSaveDao, node.getInnerAppNode());

				//save all included children
				if (node.getChildren() != null) {
					for (Node child : node.getChildren()) {
						// Every direct child takes the parent's price and purchase values, so
						// buying a container marks the items it includes the same way.
						// Grandchildren are not visited.
						child.setHdPrice(node.getHdPrice());
						child.setHDpurchased(node.isHDpurchased());
						child.setSdPrice(node.getSdPrice());
						child.setSDPurchased(node.isSDPurchased());
						child.setPurchasedReseived(node.isPurchasedReseived());
						createOrUpdate(innerNodeDataToSaveDao, child.getInnerAppNode());
					}
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Upserts one message without a transaction. Unlike saveMessages, it does not store the
	 * message's assets.
	 */
	public static void createOrUpdateMessage(final BaseActivity context, final Message message) throws SQLException {
		final DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
		Dao<Message, UUID> messagesDao = helper.getDao(Message.class);
		createOrUpdate(messagesDao, message);
	}

	public static void createOrUpdateMessages(final BaseActivity context, final List<Message> messages) throws SQLException {
		// Each message is upserted separately, with no surrounding transaction and without its
		// assets.
		for(int i=0; i<messages.size(); i++) {
			DBManager.createOrUpdateMessage(context, messages.get(i));
		}
	}

	public static void deleteMessage(BaseActivity context, Message message) throws SQLException {
		// Wraps the single id in a list so that deleteMessages is the only delete path.
		deleteMessages(context, Arrays.asList(message.getId()));
	}

	/**
	 * Deletes message rows whose id is in the list. The Asset rows those messages pointed to stay
	 * in their table.
	 */
	public static void deleteMessages(final BaseActivity context, final List<Long> ids) throws SQLException {
		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<Message, UUID> messagesDao = helper.getDao(Message.class);
		DeleteBuilder<Message, UUID> messagesDeleteBuilder = messagesDao.deleteBuilder();
		messagesDeleteBuilder.where().in("id", ids);
		messagesDeleteBuilder.delete();
	}

	/**
	 * Stores the messages and then the asset list of each message, all in one transaction. A
	 * message whose asset list is null adds nothing, because createOrUpdaterWithoutTransaction
	 * skips null lists. getMessages later rebuilds the assets from each message's asset ids.
	 */
	public static void saveMessages(final BaseActivity context, final List<Message> messages) throws SQLException {
		final DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
		Callable<Intent> callable = new Callable<Intent>() {
			public Intent call() throws Exception {
				Dao<Message, UUID> messagesDao = helper.getDao(Message.class);
				createOrUpdaterWithoutTransaction(messagesDao, messages);

				Dao<Asset, UUID> assetsDao = helper.getDao(Asset.class);
				for (int i=0; i<messages.size(); i++) {
					createOrUpdaterWithoutTransaction(assetsDao, messages.get(i).getAssets());
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Saves a page of server nodes in one transaction. When isSaveOrderAndDeleteOld is true, each
	 * top-level node's order is copied onto its existing inner row, so a refreshed list follows
	 * the server order while other local state survives.
	 */
	public static void saveNodeListFromServer(final BaseActivity context, final List<Node> nodes, final boolean isSaveOrderAndDeleteOld, final int type, final int start) throws SQLException {

		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			public Intent call() throws Exception {
				List<Long> ids = new ArrayList<>();
				for (int i=0; i<nodes.size(); i++) {
					Node node = nodes.get(i);
					if (isSaveOrderAndDeleteOld) {
						ids.add(node.getId());
					}
					saveNodeFromServerWithoutTransaction(helper, node, isSaveOrderAndDeleteOld);
				}
				if (isSaveOrderAndDeleteOld) {
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Replaces the whole Feature table in one transaction by deleting every row and inserting the
	 * given list, so a failure rolls back to the old features. The delete also removes Feature
	 * rows that saveNodeFromServerWithoutTransaction wrote for nodes, because both use the same
	 * table.
	 */
	public static void saveFeatures(final BaseActivity context, final List<Feature> features) throws SQLException {

		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			public Intent call() throws Exception {
				Dao<Feature, UUID> featureDao = helper.getDao(Feature.class);

				//clear old features
				DeleteBuilder<Feature, UUID> featureDeleteBuilder = featureDao.deleteBuilder();
				featureDao.delete(featureDeleteBuilder.prepare());

				createOrUpdaterWithoutTransaction(featureDao, features);

				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Removes id from the current user's AssetsData id map inside a transaction, and writes the
	 * record back only if that key was present.
	 */
	public static void deleteDownloadedVideo(final BaseActivity context, final long id, final long packageId) throws SQLException {

		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			public Intent call() throws Exception {

				Dao<AssetsData, UUID> dao = helper.getDao(AssetsData.class);
				AssetsData assetsData = getAssetsData(context);
				if (assetsData != null) {
					HashMap<Long, Long> ids = assetsData.getIds();
					// HashMap.remove returns null when the key was absent, and that skips the
					// write.
					Long removed = ids.remove(id);
					if (removed != null) {
						createOrUpdate(dao, assetsData);
					}
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Returns the AssetsData record for the stored EMAIL user, or null. It takes a plain Context
	 * and gets the helper through App.getDBHelper, so callers do not need an activity.
	 */
	public static AssetsData getAssetsData(final Context context) throws SQLException {
		String user = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE).getString("EMAIL", null);
		final DatabaseHelper helper = App.getDBHelper(context);

		Dao<AssetsData, UUID> dao = helper.getDao(AssetsData.class);
		List<AssetsData> list = dao.queryBuilder().where().eq("user", user).query();

		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Deletes the server rows and then the inner rows for the given ids. The two deletes are not
	 * wrapped in a transaction. A null list returns at once.
	 */
	public static void deleteNodes(final BaseActivity context, final List<Long> ids) throws SQLException {
		if (ids == null) {
			return;
		}

		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);
		DeleteBuilder<InnerNodeDataToSave, UUID> innerNodeDataDeleteBuilder = innerNodeDataToSaveDao.deleteBuilder();
		DeleteBuilder<NodeDataToSave, UUID> nodeDataDeleteBuilder = nodeDataToSaveDao.deleteBuilder();
		nodeDataDeleteBuilder.where().in("id", ids);
		nodeDataToSaveDao.delete(nodeDataDeleteBuilder.prepare());
		innerNodeDataDeleteBuilder.where().in("id", ids);
		innerNodeDataToSaveDao.delete(innerNodeDataDeleteBuilder.prepare());
	}

	/**
	 * Prunes stored nodes of one type whose ids are not in idsToSkip, removing both their server
	 * rows and their inner rows. For the video type, only candidates whose inner row has
	 * isSingleVideo set are removed. For example, candidates 4, 5 and 6 with only 5 flagged delete
	 * just node 5.
	 */
	public static void deleteNodesNotIn(final BaseActivity context, final List<Long> idsToSkip, final int type) throws SQLException {

		if (idsToSkip == null) {
			return;
		}

		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		QueryBuilder<NodeDataToSave, UUID> queryBuilder = nodeDataToSaveDao.queryBuilder();
		List<NodeDataToSave> list = queryBuilder.where().eq("type", type).and().notIn("id", idsToSkip).query();

		// Returning here avoids building deletes when nothing is stale.
		if (list.size() == 0) {
			return;
		}
		List<Long> newIds = new ArrayList<>();
		for (NodeDataToSave node : list) {
			newIds.add(node.getId());
		}

		// for type 10 only the single videos are removed
		if (type == Constants.Types.VIDEO) {
			QueryBuilder<InnerNodeDataToSave, UUID> queryBuilderInner = innerNodeDataToSaveDao.queryBuilder();
			List<InnerNodeDataToSave> listInner = queryBuilderInner.where().eq("isSingleVideo", true).and().in("id", newIds).query();

			// newIds is rebuilt from the flagged inner rows only, so a candidate with no inner row
			// also drops out of the video prune.
			newIds = new ArrayList<>();
			for (InnerNodeDataToSave node : listInner) {
				newIds.add(node.getId());
			}
		}

	    DeleteBuilder<InnerNodeDataToSave, UUID> innerNodeDataDeleteBuilder = innerNodeDataToSaveDao.deleteBuilder();
	    DeleteBuilder<NodeDataToSave, UUID> nodeDataDeleteBuilder = nodeDataToSaveDao.deleteBuilder();
		// Both tables are pruned with the same id list, so no deleted node keeps one of its two
		// rows.
		nodeDataDeleteBuilder.where().in("id", newIds);
	    nodeDataToSaveDao.delete(nodeDataDeleteBuilder.prepare());
		innerNodeDataDeleteBuilder.where().in("id", newIds);
		innerNodeDataToSaveDao.delete(innerNodeDataDeleteBuilder.prepare());
	}

	/**
	 * Stores the inner rows of each node and of its direct children in one transaction. The
	 * per-node overload does the work and opens no transaction of its own.
	 */
	public static void saveInnerNodeData(final BaseActivity context, final List<Node> nodes) throws SQLException {
		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			@Override
			public Intent call() throws Exception {
				for (Node node : nodes) {
					DBManager.saveInnerNodeData(context, node);
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Reads the locally stored InnerFeature with the same id as the feature, or returns null.
	 */
	public static InnerFeature getInnerFeature(BaseActivity context, long id) throws SQLException {
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Dao<InnerFeature, UUID> innerFeatureDao = helper.getDao(InnerFeature.class);
		return get(innerFeatureDao, "id", id);
	}

	/**
	 * Saves the local child ordering of a feature as an InnerFeature that shares the feature's id.
	 * A null feature is ignored.
	 */
	public static void saveInnerFeature(BaseActivity context, final Feature feature, ArrayList<Long> childrenSort) throws SQLException {
		if (feature == null) {
			return;
		}
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		InnerFeature innerFeature = new InnerFeature();
		innerFeature.setId(feature.getId());
		innerFeature.setChildrenSort(childrenSort);

		Dao<InnerFeature, UUID> featureDao = helper.getDao(InnerFeature.class);
		createOrUpdate(featureDao, innerFeature);
	}

	/**
	 * Collects the node's inner row and each direct child's inner row, then upserts them without a
	 * transaction. Deeper descendants are not included. A null node is ignored.
	 */
	public static void saveInnerNodeData(BaseActivity context, final Node node) throws SQLException {
		if (node == null) {
			return;
		}
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		List<InnerNodeDataToSave> innerNodeDataToSaveList = new ArrayList<>();
		innerNodeDataToSaveList.add(node.getInnerAppNode());
		if (node.getChildren() != null) {
			for (Node child : node.getChildren()) {
				innerNodeDataToSaveList.add(child.getInnerAppNode());
			}
		}
		createOrUpdaterWithoutTransaction(innerNodeDataToSaveDao, innerNodeDataToSaveList);
	}

	/**
	 * Pushes the selected flag of each given node down to every stored descendant, in one
	 * transaction. If only nodeMainInp is given, it becomes the single item of the list. If a list
	 * is given, nodeMainInp's own inner row is written after the list.
	 */
	public static void setSelect(BaseActivity context, final Node nodeMainInp, final List<Node> nodesInp) throws SQLException {
		final DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();

		Callable<Intent> callable = new Callable<Intent>() {
			@Override
			public Intent call() throws Exception {
				Node nodeMain = nodeMainInp;
				List<Node> nodes = nodesInp;

				Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
				Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

				// Turning a lone main node into a one-item list lets one loop handle both call
				// shapes. nodeMain is cleared so its row is not written a second time.
				if (nodes == null && nodeMain != null) {
					nodes = new ArrayList<>();
					nodes.add(nodeMain);
					nodeMain = null;
				}
				if (nodes != null && nodes.size() > 0) {
					List<InnerNodeDataToSave> nodesToSave  = new ArrayList<>();
					for (Node node : nodes) {
						nodesToSave.add(node.getInnerAppNode());

						List<Long> children = new ArrayList<>();
						List<Long> parent = new ArrayList<>();
						parent.add(node.getId());
						// getChildrenIds follows parent_id links one level at a time from this
						// node and fills children with every descendant id, not only the direct
						// children.
						getChildrenIds(parent, children, nodeDataToSaveDao);

						Where<InnerNodeDataToSave, UUID> where = innerNodeDataToSaveDao.queryBuilder().where();
						where.in("id", children);
						List<InnerNodeDataToSave> childrenNodes = where.query();
						for (InnerNodeDataToSave innerNodeDataToSave : childrenNodes) {
							// Descendants take the node's selected value. For example, node 1 with
							// child 2 and grandchild 5 gives children [2, 5], and both of those
							// inner rows receive node 1's flag.
							innerNodeDataToSave.setSelected(node.isSelected());
							nodesToSave.add(innerNodeDataToSave);
						}
					}

					// The nodes' own rows and their descendants' rows are upserted together, so
					// the whole subtree changes when the transaction commits.
					createOrUpdaterWithoutTransaction(innerNodeDataToSaveDao, nodesToSave);
					if (nodeMain != null) {
						createOrUpdate(innerNodeDataToSaveDao, nodeMain.getInnerAppNode());
					}
				}
				return null;
			}
		};
		TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	/**
	 * Adds the ids of all descendants of the parent ids to children. It queries NodeDataToSave by
	 * parent_id one level at a time and recurses on the ids it just found. Example: with parent
	 * [1], rows 2 and 3 having parent_id 1 and row 5 having parent_id 2, the first call adds 2 and
	 * 3, the second adds 5, and the third finds nothing and stops on an empty parent list.
	 */
	private static void getChildrenIds(List<Long> parent, List<Long> children, Dao<NodeDataToSave, UUID> nodeDataToSaveDao) throws SQLException {
		if (children == null || parent == null || parent.size() == 0) {
			return;
		}

		List<Long> newParent = new ArrayList<>();
		Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().where();
		where.in("parent_id", parent);
		List<NodeDataToSave> list = where.query();
		for (NodeDataToSave nodeDataToSave : list) {
			newParent.add(nodeDataToSave.getId());
			children.add(nodeDataToSave.getId());
		}

		getChildrenIds(newParent, children, nodeDataToSaveDao);
	}

	/**
	 * Flattens a Node into stored rows. The ids of its features, assets, sections and tags become
	 * id lists on its NodeDataToSave, and the referenced objects go to their own tables. The inner
	 * row is created only if it is absent, so local fields such as selection survive a refresh.
	 * Children are saved recursively with the order flag off. A null node or a null server row
	 * writes nothing.
	 */
	private static void saveNodeFromServerWithoutTransaction(DatabaseHelper helper, Node node, boolean isSaveOrderAndDeleteOld) throws SQLException {

		if (node != null) {
			NodeDataToSave nodeDataToSave = node.getNodeDataToSave();
			if (nodeDataToSave != null) {
				List<Feature> features = node.getFeatures();
				List<Asset> assets = node.getAssets();
				List<Section> sections = node.getSections();
				List<Section> tags = node.getTags();

				ArrayList<Long> featuresIds = new ArrayList<>();
				ArrayList<Long> assetsIds = new ArrayList<>();
				ArrayList<Long> sectionsIds = new ArrayList<>();
				ArrayList<Long> tagsIds = new ArrayList<>();

				if (features != null) {
					for (Feature feature : features) {
						featuresIds.add(feature.getId());
					}
				}
				if (assets != null) {
					for (Asset asset : assets) {
						assetsIds.add(asset.getId());
						// Each asset is stamped with the node's parent id as its package id before
						// it is stored.
						asset.setPackage_id(node.getParentId());
					}
				}
				if (sections != null) {
					for (Section section : sections) {
						sectionsIds.add(section.getId());
					}
				}
				if (tags != null) {
					for (Section section : tags) {
						tagsIds.add(section.getId());
					}
				}
				nodeDataToSave.setFeatures(featuresIds);
				nodeDataToSave.setAssets(assetsIds);
				nodeDataToSave.setSections(sectionsIds);
				nodeDataToSave.setTags(tagsIds);

				Dao<Asset, UUID> assetsDao = helper.getDao(Asset.class);
				Dao<Feature, UUID> featuresDao = helper.getDao(Feature.class);
				Dao<Section, UUID> sectionsDao = helper.getDao(Section.class);
				Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
				Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

				createOrUpdaterWithoutTransaction(assetsDao, assets);
				createOrUpdaterWithoutTransaction(featuresDao, features);
				createOrUpdaterWithoutTransaction(sectionsDao, sections);
				// Tags are Section objects and share the Section table with sections; the node
				// keeps them apart only through its two separate id lists.
				createOrUpdaterWithoutTransaction(sectionsDao, tags);
				createOrUpdate(nodeDataToSaveDao, nodeDataToSave);

				InnerNodeDataToSave innerNodeDataToSave = node.getInnerAppNode();

				// createIfNotExists hands back the stored row when one already exists, so on a
				// refresh only the order below changes and the other inner fields keep their saved
				// values.
				InnerNodeDataToSave innerNodeDataToSaveExited = createIfNotExists(innerNodeDataToSaveDao, innerNodeDataToSave);
				if (isSaveOrderAndDeleteOld && innerNodeDataToSaveExited != null) {
					innerNodeDataToSaveExited.setOrder(node.getOrder());
					createOrUpdate(innerNodeDataToSaveDao, innerNodeDataToSaveExited);
				}

				//save all included children
				if (node.getChildren() != null) {
					for (Node child : node.getChildren()) {
						// Children always pass false, so only the top-level nodes of a saved list
						// get their order updated.
						saveNodeFromServerWithoutTransaction(helper, child, false);
					}
				}
			}
		}
	}

	private static void sortById(List<Node> nodes) {
		if (nodes != null)
			Collections.sort(nodes, new Comparator<Node>() {
				@Override
				public int compare(Node lhs, Node rhs) {
					if (lhs == null || rhs == null || lhs.getId() == rhs.getId())
						return 0;
					return lhs.getId() > rhs.getId() ? 1 : -1;
				}
			});
	}

	/**
	 * Sorts in place by ascending favourite count. A null element compares equal to anything, and
	 * because Collections.sort is stable, equal elements keep their relative order.
	 */
	public static void sortByFavoriteCount(List<Node> nodes) {
		if (nodes != null)
			Collections.sort(nodes, new Comparator<Node>() {
				@Override
				public int compare(Node lhs, Node rhs) {
					if (lhs == null || rhs == null || lhs.getFavouriteCount() == rhs.getFavouriteCount())
						return 0;
					return lhs.getFavouriteCount() > rhs.getFavouriteCount() ? 1 : -1;
				}
			});
	}

	/**
	 * Sorts in place by descending order value. For example, orders 1, 5, 3 become 5, 3, 1.
	 */
	public static void sortByOrder(List<Node> nodes) {
		if (nodes != null)
			Collections.sort(nodes, new Comparator<Node>() {
				@Override
				public int compare(Node lhs, Node rhs) {
					if (lhs == null || rhs == null || lhs.getOrder() == rhs.getOrder())
						return 0;
					return lhs.getOrder() > rhs.getOrder() ? -1 : 1;
				}
			});
	}

	/**
	 * Sorts in place newest first by comparing created values in reverse. A node with a null
	 * created value compares equal to every other node.
	 */
	public static void sortByCreated(List<Node> nodes) {
		if (nodes != null) {
			Collections.sort(nodes, new Comparator<Node>() {

				@Override
				public int compare(Node lhs, Node rhs) {
					if (lhs == null || rhs == null || lhs.getCreated() == null || rhs.getCreated() == null)
						return 0;
					return rhs.getCreated().compareTo(lhs.getCreated());
				}
			});
		}
	}

	/**
	 * Sorts assets in place by ascending date. Null assets compare equal to any other asset.
	 */
	public static void sortByDate(List<Asset> assets) {
		if (assets != null)
			Collections.sort(assets, new Comparator<Asset>() {
				@Override
				public int compare(Asset lhs, Asset rhs) {
					if (lhs == null || rhs == null || lhs.getDate() == rhs.getDate())
						return 0;
					return lhs.getDate() > rhs.getDate() ? 1 : -1;
				}
			});
	}

	/**
	 * Searches every favourites or play-list entry. It takes each inner row whose favoritesListIds
	 * is non-null, since LIKE '%' matches any non-null string. It pairs that row with its server
	 * row by id, keeps only the type group that fits the menu type, and matches key
	 * case-insensitively against the name or the short description.
	 */
	private static List<Node> searchFavoritesOrPlayList(BaseActivity context, String key, int type) throws SQLException {

		List<Node> nodes;

		boolean isFavorites = type == Constants.Menu.Ids.FAVORITES;

		DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		Where<InnerNodeDataToSave, UUID> where = innerNodeDataToSaveDao.queryBuilder().orderBy("id", true).where();
		where.like("favoritesListIds", "%");

		List<InnerNodeDataToSave> innerNodes = where.query();

		List<Long> ids = new ArrayList<>();
		for (InnerNodeDataToSave innerNodeDataToSave : innerNodes) {
			ids.add(innerNodeDataToSave.getId());
		}
		List<NodeDataToSave> nodeDataToSaveList = DBManager.getList(nodeDataToSaveDao, "id", ids, true);
		// An inner row whose server row is not stored is left out, so both lists pair by index.
		ids.clear();
		for (NodeDataToSave nodeDataToSave : nodeDataToSaveList) {
			ids.add(nodeDataToSave.getId());
		}
		innerNodes = getList(innerNodeDataToSaveDao, "id", ids, true);
		nodes = new ArrayList<>();
		// Lower-casing both sides makes the substring test ignore case. For example, the key
		// "Goal" matches the name "Best goals".
		String lowerKey = key.toLowerCase();
		for (int i=0; i< ids.size(); i++) {
			int nodeType = nodeDataToSaveList.get(i).getType();
			// favorites take every type except 10 and 11, play lists only those two
			if ((isFavorites && nodeType != Constants.Types.VIDEO && nodeType != Constants.Types.AUDIO) || (!isFavorites && (nodeType == Constants.Types.VIDEO || nodeType == Constants.Types.AUDIO))) {
				// isSelected also checks the node's whole lineage, so an item under a deselected
				// ancestor is left out of the results.
				if (isSelected(context, innerNodes.get(i)) && (nodeDataToSaveList.get(i).getName().toLowerCase().indexOf(lowerKey) != -1 || nodeDataToSaveList.get(i).getShortDescription().toLowerCase().indexOf(lowerKey) != -1)) {
					nodes.add(setNode(context, helper, nodeDataToSaveList.get(i), innerNodes.get(i), false, -1, false));
				}
			}
		}
		GetNodeListTask.setDataToNodeList(context, -1, nodes);
		return nodes;
	}

	/**
	 * Searches stored nodes whose name or short description contains key. Favourites and play
	 * lists take their own path. Other menu types filter by node type, or by parent when packageId
	 * is given. Each hit is then paired with its inner row, unselected hits are dropped, and the
	 * method recurses into child containers so that deeper matches are added as well.
	 */
	public static List<Node> search(BaseActivity context, String key, int type, long packageId) throws SQLException {

		List<Node> nodes;

		if (type == Constants.Menu.Ids.FAVORITES || type == Constants.Menu.Ids.PLAYLISTS) {
			nodes = searchFavoritesOrPlayList(context, key, type);

		} else {

			DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
			nodes = new ArrayList<>();
			Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
			Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

			// SelectArg passes the search text as a bound argument rather than splicing it into
			// the SQL, and the query is ordered by id so that it lines up with the inner rows
			// fetched below.
			Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().orderBy("id", true).where();
			where.like("name", new SelectArg("%" + key + "%")).or().like("short_description", new SelectArg("%" + key + "%"));

			// With a package id, the filter is on parent_id and the menu type does not narrow the
			// node types. Otherwise each menu type selects its own set of node types.
			if (packageId != -1) {
				where.eq("parent_id", packageId);
			} else {
				if (type == Constants.Menu.Ids.NETWORKS) {
					where.ne("type", Constants.Types.NETWORK);
				} else if (type == Constants.Menu.Ids.CATEGORIES) {
					where.ne("type", Constants.Types.NETWORK).and().ne("type", Constants.Types.CATEGORY);
				} else if (type == Constants.Menu.Ids.CHANNELS) {
					where.ne("type", Constants.Types.NETWORK).and().ne("type", Constants.Types.CATEGORY).and().ne("type", Constants.Types.CHANNEL);
				} else if (type == Constants.Menu.Ids.PACKAGES) {
					where.eq("type", Constants.Types.PACKAGE);
				} else if (type == Constants.Menu.Ids.GALLERIES) {
					where.eq("type", Constants.Types.GALLERIES);
				} else if (type == Constants.Menu.Ids.ALBUMS) {
					where.eq("type", Constants.Types.ALBUMS);
				} else if (type == Constants.Menu.Ids.VIDEOS) {
					where.eq("type", Constants.Types.VIDEO);
				} else if (type == Constants.Menu.Ids.PHOTOS) {
					where.eq("type", Constants.Types.IMAGE);
				} else if (type >= Constants.Menu.Ids.FEATUREDSTART) {
					// types from 100 on stand for a feature id
					int featuredId = type - Constants.Menu.Ids.FEATUREDSTART;
					where.like("featuresAdd", "%" + "," + featuredId + ","  + "%");
				} else {
					// A menu type that matches no branch returns the empty list without running a
					// query.
					return nodes;
				}
			}

			where.and(where, where);

			List<NodeDataToSave> nodesDataToSave = where.query();
			List<Long> ids = new ArrayList<>();
			for (NodeDataToSave nodeDataToSave : nodesDataToSave) {
				ids.add(nodeDataToSave.getId());
			}
			// These inner rows are sorted by id like the query above, so index i in both lists
			// refers to the same node as long as every hit has an inner row.
			List<InnerNodeDataToSave> innerNodeDataToSaveList = getList(innerNodeDataToSaveDao, "id", ids, true);

			for (int i = 0; i < ids.size(); i++) {
				if (isSelected(context, innerNodeDataToSaveList.get(i))) {

					Node node = setNode(context, helper, nodesDataToSave.get(i), innerNodeDataToSaveList.get(i), false, -1, false);
					nodes.add(node);
				}
			}
			GetNodeListTask.setDataToNodeList(context, -1, nodes);

			// search inside the children as well
			List<Node> parents = null;
			// Picks the containers to descend into: the children of the given package, or all
			// packages, galleries or albums for those menu types. Other menu types do not descend.
			if (packageId != -1) {
				parents = DBManager.getNodeList(context, -1, -1, false, -1, packageId, false, false);

			} else if (type == Constants.Menu.Ids.PACKAGES) {
				parents = DBManager.getNodeList(context, Constants.Types.PACKAGE, -1, false, -1, -1, false, false);
			} else if (type == Constants.Menu.Ids.GALLERIES) {
				parents = DBManager.getNodeList(context, Constants.Types.GALLERIES, -1, false, -1, -1, false, false);
			} else if (type == Constants.Menu.Ids.ALBUMS) {
				parents = DBManager.getNodeList(context, Constants.Types.ALBUMS, -1, false, -1, -1, false, false);
			}
			if (parents != null) {
				for (Node node : parents) {
					// Each child's id becomes the packageId of a nested search, so the recursion
					// goes down level by level until a level has no children.
					List<Node> childNodes = DBManager.search(context, key, type, node.getId());
					nodes.addAll(childNodes);
				}
			}

		}
		return nodes;
	}

	/**
	 * Returns the nodes in one favourites or play list. A node appears once for each matching
	 * entry in its favoritesListIds: a plain copy for the list id itself, and an HD copy when the
	 * id shifted by START_ID_FOR_HD is present. The copies come from the Node copy constructor, so
	 * setting the HD flag does not change the shared node.
	 */
	public static List<Node> getFavorites(BaseActivity context, long favoritesListId, boolean isFavorite) throws SQLException {
		LogUtils.toast(context, "fav_id=" + favoritesListId + " isFavourites=" + isFavorite);
		DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		// The LIKE patterns assume ids are stored between ", " separators, so list 12 matches ",
		// 12, " but not ", 112, ".
		Where<InnerNodeDataToSave, UUID> where = innerNodeDataToSaveDao.queryBuilder().orderBy("id", true).where();
		// ids shifted by 10000 mark the HD entries
		where.like("favoritesListIds", "%" + ", " + favoritesListId + ", " + "%").or().like("favoritesListIds", "%" + ", " + (Constants.DataBase.START_ID_FOR_HD + favoritesListId) + ", " + "%");
		LogUtils.toast(context, where.getStatement());
		List<InnerNodeDataToSave> innerNodes = where.query();
		LogUtils.toast(context, "where result=" + innerNodes.toString());
		List<Long> ids = new ArrayList<>();
		for (InnerNodeDataToSave innerNodeDataToSave : innerNodes) {
			ids.add(innerNodeDataToSave.getId());
		}
		List<NodeDataToSave> nodeDataToSaveList = DBManager.getList(nodeDataToSaveDao, "id", ids, true);
		// An inner row whose server row is not stored is left out, so both lists pair by index.
		ids.clear();
		for (NodeDataToSave nodeDataToSave : nodeDataToSaveList) {
			ids.add(nodeDataToSave.getId());
		}
		innerNodes = getList(innerNodeDataToSaveDao, "id", ids, true);
		List<Node> nodes = new ArrayList<>();
		for (int i=0; i< ids.size(); i++) {
			int type = nodeDataToSaveList.get(i).getType();

			// The favourites branch keeps every type except video and audio; the play-list branch
			// keeps only video and audio.
			if ((isFavorite && type != Constants.Types.VIDEO && type != Constants.Types.AUDIO) || (!isFavorite && (type == Constants.Types.VIDEO || type == Constants.Types.AUDIO))) {
				if (isSelected(context, innerNodes.get(i))) {
					Node node = setNode(context, helper, nodeDataToSaveList.get(i), innerNodes.get(i), false, -1, false);
					for (Long id : node.getFavoritesListIds()) {
						// id is a Long compared with a long, so it is unboxed and compared by
						// value, not by reference.
						if(id == favoritesListId){
							nodes.add(new Node(node));
						}
						if (id == Constants.DataBase.START_ID_FOR_HD + favoritesListId) {
							Node nodeTemp = new Node(node);
							nodeTemp.setHD(true);
							nodes.add(nodeTemp);
						}
					}
				}
			}
		}

		GetNodeListTask.setDataToNodeList(context, -1, nodes);
		return nodes;
	}

	/**
	 * Loads all messages and fills in each one's assets from its stored asset ids, using one query
	 * per message with no id ordering.
	 */
	public static List<Message> getMessages(BaseActivity context) throws SQLException {
		DatabaseHelper helper = ((App) context.getApplication()).getsDBHelper();
		Dao<Message, UUID> messagesDao = helper.getDao(Message.class);
		List<Message> result = DBManager.getList(messagesDao);

		Dao<Asset, UUID> assetsDao = helper.getDao(Asset.class);
		for(int i=0; i<result.size(); i++) {
			result.get(i).setAssets(DBManager.getList(assetsDao, "id", result.get(i).getAssetIds(), false));
		}

		return result;
	}

	/**
	 * Rebuilds one node from its two rows; setNode returns null if either row is missing. With
	 * isWithChildren, the node's direct children are loaded too, limited to levelType unless it is
	 * -1.
	 */
	public static Node getNode(BaseActivity context, long id, int levelType, boolean isWithChildren) throws SQLException {
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);
		NodeDataToSave nodeDataToSave = get(nodeDataToSaveDao, "id", id);
		InnerNodeDataToSave innerNodeDataToSave = get(innerNodeDataToSaveDao, "id", id);
		return setNode(context, helper, nodeDataToSave, innerNodeDataToSave, isWithChildren, levelType, false);
	}

	/**
	 * Returns all features ordered by their order column. Any exception is logged and turned into
	 * an empty list, so callers get no exception.
	 */
	public static List<Feature> getFeatureList(Context context) {
		List<Feature> list;
		try {
			DatabaseHelper helper = App.getApp(context).getsDBHelper();
			Dao<Feature, UUID> featureDao = helper.getDao(Feature.class);
			list = featureDao.queryBuilder().orderBy("order", true).query();
		} catch (Exception ex) {
			Log.e("ichannelsports", "DBManager getFeatureList", ex);
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Builds a filtered node query. type takes precedence over featuredId, and after that the
	 * parent_id match and a subquery are joined with AND. The subquery limits parent_id to ids of
	 * nodes whose type is in parentTypes. isWhereEmpty records whether a clause exists yet,
	 * because and() is only needed between clauses. Any error is logged and gives an empty list.
	 */
	public static List<Node> getNodeList(Context context, int type, int levelType, boolean isWithChildren, int featuredId, long parentId, List<Integer> parentTypes, boolean isSetUnselectedChildren, boolean isSetUnselected) {
		List<Node> list;
		try {
			DatabaseHelper helper = App.getApp(context).getsDBHelper();
			Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
			Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().orderBy("id", true).where();

			boolean isWhereEmpty = true;
			// featuresAdd keeps feature ids between commas, so the pattern ",4," matches feature 4
			// but not 14 or 41.
			if (type != -1) {
				isWhereEmpty = false;
				where.eq("type", type);
			} else if (featuredId != -1) {
				isWhereEmpty = false;
				where.like("featuresAdd", "%" + "," + featuredId + ","  + "%");
			}

			if (parentId != -1) {
				if (!isWhereEmpty) {
					where.and();
				}
				isWhereEmpty = false;
				where.eq("parent_id", parentId);
			}

			if (parentTypes != null) {
				if (!isWhereEmpty) {
					where.and();
				}
				QueryBuilder<NodeDataToSave, UUID> subQueryBuilder = nodeDataToSaveDao.queryBuilder();
				subQueryBuilder.selectColumns("id").where().in("type", parentTypes);
				where.in("parent_id", subQueryBuilder);
			}

			List<NodeDataToSave> nodeDataToSaveList = where.query();

			list = setNodes(context, type, helper, nodeDataToSaveList, isWithChildren, levelType, isSetUnselectedChildren, isSetUnselected);

		} catch (Exception exception) {
			Log.e("ichannelsports", "DBManager getNodeList", exception);
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Works like the overload that takes parentTypes, but without the subquery on parent types.
	 */
	public static List<Node> getNodeList(Context context, int type, int levelType, boolean isWithChildren, int featuredId, long parentId, boolean isSetUnselectedChildren, boolean isSetUnselected) {
		List<Node> list;
		try {
			DatabaseHelper helper = App.getApp(context).getsDBHelper();
			Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
			Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().orderBy("id", true).where();

			boolean isWhereEmpty = true;
			if (type != -1) {
				isWhereEmpty = false;
				where.eq("type", type);
			} else if (featuredId != -1) {
				isWhereEmpty = false;
				where.like("featuresAdd", "%" + "," + featuredId + ","  + "%");
			}

			if (parentId != -1) {
				if (!isWhereEmpty) {
					where.and();
				}
				where.eq("parent_id", parentId);
			}

			List<NodeDataToSave> nodeDataToSaveList = where.query();

			list = setNodes(context, type, helper, nodeDataToSaveList, isWithChildren, levelType, isSetUnselectedChildren, isSetUnselected);

		} catch (Exception exception) {
			Log.e("ichannelsports", "DBManager getNodeList", exception);
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Works like getNodeList, except that featuredId wins over type when both are set. type is
	 * still passed on to setNodes.
	 */
	public static List<Node> getNodeListByFeature(Context context, int type, int levelType, boolean isWithChildren, int featuredId, long parentId, boolean isSetUnselectedChildren, boolean isSetUnselected) {

		List<Node> list;
		try {
			DatabaseHelper helper = App.getApp(context).getsDBHelper();
			Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);

			Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().orderBy("id", true).where();

			boolean isWhereEmpty = true;
			if (featuredId != -1) {
				isWhereEmpty = false;
				where.like("featuresAdd", "%" + "," + featuredId + ","  + "%");
			} else if (type != -1) {
				isWhereEmpty = false;
				where.eq("type", type);
			}
			if (parentId != -1) {
				if (!isWhereEmpty) {
					where.and();
				}
				where.eq("parent_id", parentId);
			}

			List<NodeDataToSave> nodeDataToSaveList = where.query();

			list = setNodes(context, type, helper, nodeDataToSaveList, isWithChildren, levelType, isSetUnselectedChildren, isSetUnselected);

		} catch (Exception exception) {
			Log.e("ichannelsports", "DBManager getNodeList", exception);
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Loads the server rows for the given ids in id order and rebuilds the selected ones as nodes
	 * without children.
	 */
	public static List<Node> getNodes(Context context, List<Long> packageIds, DatabaseHelper helper) throws SQLException {
		List<NodeDataToSave> nodes = DBManager.getList(helper.getDao(NodeDataToSave.class), "id", packageIds, true);
		return setNodes(context, -1, helper, nodes, false, -1, false, false);
	}

	// a node counts as selected only if it and all of its lineage are selected
	private static boolean isSelected(Context context, InnerNodeDataToSave node) throws SQLException {
		// All lineage ids are checked in one query. The first unselected ancestor also clears the
		// node's own in-memory selected flag before false is returned; that cleared flag is not
		// written to the database. An empty lineage counts as selected.
		if (node.isSelected()) {
			DatabaseHelper helper = App.getApp(context).getsDBHelper();
			Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);
			List<InnerNodeDataToSave> innerNodeDataToSaveList = getList(innerNodeDataToSaveDao, "id", node.getLineage(), false);
			for (InnerNodeDataToSave innerNodeDataToSave : innerNodeDataToSaveList) {
				if (!innerNodeDataToSave.isSelected()) {
					node.setSelected(false);
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Pairs server rows with inner rows by index after loading the inner rows in id order, so
	 * nodeDataToSaveList must already be sorted by ascending id, as every caller's query is. If
	 * any inner row is missing, the two lengths differ and an empty list comes back without
	 * calling setDataToNodeList. When isSetUnselected is true, nodes that isSelected would drop
	 * are kept.
	 */
	private static List<Node> setNodes(Context context, int type, DatabaseHelper helper, List<NodeDataToSave> nodeDataToSaveList, boolean withChildren, int levelType, boolean isSetUnselectedChildren, boolean isSetUnselected) throws SQLException {
		List<Node> nodes = new ArrayList<>();
		Dao<InnerNodeDataToSave,UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		List<Long> ids = new ArrayList<>();
		for (NodeDataToSave node : nodeDataToSaveList) {
			ids.add(node.getId());
		}
		List<InnerNodeDataToSave> innerNodeDataToSaveList = getList(innerNodeDataToSaveDao, "id", ids, true);

		if (innerNodeDataToSaveList.size() == nodeDataToSaveList.size()) {
			for (int i = 0; i< ids.size(); i++) {
				if (isSetUnselected || isSelected(context, innerNodeDataToSaveList.get(i))) {
					nodes.add(setNode(context, helper, nodeDataToSaveList.get(i), innerNodeDataToSaveList.get(i), withChildren, levelType, isSetUnselectedChildren));
				}
			}
			GetNodeListTask.setDataToNodeList(context, type, nodes);
		}

		return nodes;
	}

	/**
	 * Reloads the inner row of each node, and recursively of its children, from the database. It
	 * then runs isSelected on every node, so nodes under a deselected ancestor have their flag
	 * cleared. A node with no stored inner row keeps the one it already has.
	 */
	public static void setInnerNodeData(BaseActivity context, List<Node> nodes) throws SQLException {

		if (nodes == null) {
			return;
		}
		DatabaseHelper helper = ((App)context.getApplication()).getsDBHelper();
		Dao<InnerNodeDataToSave, UUID> innerNodeDataToSaveDao = helper.getDao(InnerNodeDataToSave.class);

		List<Long> ids = new ArrayList<>();
		// The map lets the inner rows, which come back in any order, be matched to their node by
		// id.
		HashMap<Long, Node> map = new HashMap<>();
		for (Node node : nodes) {
			ids.add(node.getId());
			map.put(node.getId(), node);
		}
		List<InnerNodeDataToSave> innerNodeDataToSaveList = getList(innerNodeDataToSaveDao, "id", ids, false);
		for (InnerNodeDataToSave innerNodeDataToSave : innerNodeDataToSaveList) {
			Node node = map.get(innerNodeDataToSave.getId());
			node.setInnerAppNode(innerNodeDataToSave);
			setInnerNodeData(context, node.getChildren());
		}

		for (Node node : nodes) {
			isSelected(context, node.getInnerAppNode());
		}

	}

	/**
	 * Assembles a Node from its server row and inner row and loads the referenced features,
	 * assets, sections and tags by id. It returns null if either row is null. When children are
	 * requested, only direct children are loaded, filtered by levelType and built through setNodes
	 * without their own children.
	 */
	private static Node setNode(Context context, DatabaseHelper helper, NodeDataToSave nodeDataToSave, InnerNodeDataToSave innerNodeDataToSave, boolean withChildren, int levelType, boolean isSetUnselectedChildren) throws SQLException {

		List<Node> nodes;
		Node node;
		if (nodeDataToSave != null && innerNodeDataToSave != null) {

			Dao<Asset,UUID> assetsDao = helper.getDao(Asset.class);
			Dao<Feature,UUID> featuresDao = helper.getDao(Feature.class);
			Dao<Section,UUID> sectionsDao = helper.getDao(Section.class);

			List<Feature> features = getList(featuresDao, "id", nodeDataToSave.getFeatures(), false);
			List<Asset> assets = getList(assetsDao, "id", nodeDataToSave.getAssets(), false);
			List<Section> sections = getList(sectionsDao, "id", nodeDataToSave.getSections(), false);
			List<Section> tags = getList(sectionsDao, "id", nodeDataToSave.getTags(), false);

			// keep the sections in the stored order
			HashMap<Long, Section> sectionMap = new HashMap<>();
			for (Section section : sections) {
				sectionMap.put(section.getId(), section);
			}
			List<Section> sectionsNew = new ArrayList<>();
			// Rebuilding the list from the stored ids restores their saved order, since the in
			// query returns rows in database order. An id that has no stored section adds null at
			// its position.
			for (Long id : nodeDataToSave.getSections()) {
				sectionsNew.add(sectionMap.get(id));
			}

			node = new Node();
			node.setAssets(assets);
			node.setFeatures(features);
			node.setTags(tags);
			node.setSections(sectionsNew);
			node.setNodeDataToSave(nodeDataToSave);
			node.setInnerAppNode(innerNodeDataToSave);

			if (withChildren) {
				Dao<NodeDataToSave, UUID> nodeDataToSaveDao = helper.getDao(NodeDataToSave.class);
				Where<NodeDataToSave, UUID> where = nodeDataToSaveDao.queryBuilder().orderBy("id", true).where();
				where.eq("parent_id", nodeDataToSave.getId());
				if (levelType != -1) {
					where.and().eq("type", levelType);
				}
				List<NodeDataToSave> children = where.query();
				// isSetUnselectedChildren is passed as the children's isSetUnselected, so
				// unselected children can be kept in the result.
				nodes = setNodes(context, levelType, helper, children, false, -1, false, isSetUnselectedChildren);
				node.setChildren(nodes);
			}
		} else {
			node = null;
		}
		return node;
	}

	/**
	 * Deletes through the DAO of the object's own class (each kind has its table), so the same call
	 * serves favourites and play lists.
	 */
	public static void deleteFavoriteOrPlaylist(BaseActivity context, FavoritesOrPlayListBase obj) throws SQLException {

		DatabaseHelper helper    = ((App) context.getApplication()).getsDBHelper();
		Dao<FavoritesOrPlayListBase, UUID> favDAO = helper.getDao((Class<FavoritesOrPlayListBase>) obj.getClass());
		favDAO.delete(obj);
	}

	public static void deleteNodeFromPlaylist(BaseActivity context, long playListId, Node node) throws SQLException {
	}

	/**
	 * Deletes only the play-list row; the favoritesListIds entries that nodes hold for it are left
	 * unchanged here.
	 */
	public static void deletePlaylist(BaseActivity context, PlayList obj) throws SQLException {

		DatabaseHelper helper    = ((App) context.getApplication()).getsDBHelper();
		Dao<PlayList, UUID> favDAO = helper.getDao(PlayList.class);
		favDAO.delete(obj);
	}
}
