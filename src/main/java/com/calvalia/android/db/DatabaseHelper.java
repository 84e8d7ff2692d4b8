/*
 * Opens the app's SQLite database through ORMLite. On first install it creates one table per model
 * class. When the stored version is below DB_VERSION, it migrates older schemas step by step.
 * Android calls onCreate when the database file does not exist yet, and onUpgrade when the file's
 * version is lower. Each upgrade step checks only oldVersion, so a device several versions behind
 * runs every later step in order. The last step drops and recreates nine tables, while the
 * favorites and playlist tables keep their rows. deleteDB removes the file, so the next open
 * starts again from onCreate.
 */
package com.calvalia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetsData;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.InnerFeature;
import com.calvalia.android.model.InnerNodeDataToSave;
import com.calvalia.android.model.Message;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.UsersData;
import com.calvalia.android.util.UiUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * File name inside the app's database directory; deleteDB removes the file by this same
	 * constant.
	 */
	public static final String DB_NAME = "ichannel_dsi.db";
	/**
	 * Raise this when the schema changes and add a matching oldVersion guard in onUpgrade; the
	 * stored version is raised only after onUpgrade returns without throwing.
	 */
	private static final int DB_VERSION = 16;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Any failure is rethrown as a RuntimeException, so opening the database fails instead of
		// returning a helper with tables missing.
		try {
			// Each persisted model class gets its own table; a model added later must be listed
			// here and also created in an onUpgrade step, or existing installs never get its
			// table.
			TableUtils.createTable(connectionSource, FavoritesOrPlayListBase.class);
			TableUtils.createTable(connectionSource, FavoritesList.class);
			TableUtils.createTable(connectionSource, PlayList.class);
			TableUtils.createTable(connectionSource, Feature.class);
			TableUtils.createTable(connectionSource, Section.class);
			TableUtils.createTable(connectionSource, Asset.class);
			TableUtils.createTable(connectionSource, NodeDataToSave.class);
			TableUtils.createTable(connectionSource,
					InnerNodeDataToSave.class);
			TableUtils.createTable(connectionSource, AssetsData.class);
			TableUtils.createTable(connectionSource, InnerFeature.class);
			TableUtils.createTable(connectionSource, UsersData.class);
			TableUtils.createTable(connectionSource, Message.class);
			

		} catch (Exception e) {
			Log.e("ichannelsports", "Can't createOrUpdate database.");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Guards test only oldVersion and do not exclude each other, so an upgrade from version 1
		// runs every block below in turn; existing rows take each new column's DEFAULT value.
		if (oldVersion < 2) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				dao.executeRaw("ALTER TABLE `NodeDataToSave` ADD COLUMN comments_is_allowed SMALLINT DEFAULT 1;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 3) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				dao.executeRaw("ALTER TABLE `NodeDataToSave` ADD COLUMN sharing_is_allowed SMALLINT DEFAULT 1;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 4) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				// lineage has no DEFAULT, so rows that existed before this step hold NULL in it.
				dao.executeRaw("ALTER TABLE `NodeDataToSave` ADD COLUMN lineage BLOB;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 5) {
			try {
				Dao<FavoritesList, UUID> dao = getDao(FavoritesList.class);
				// Old favorites and playlist rows default to 1 here, so they read back as active
				// through the isActive field of FavoritesOrPlayListBase.
				dao.executeRaw("ALTER TABLE `FavoritesList` ADD COLUMN isActive SMALLINT DEFAULT 1;");

				Dao<PlayList, UUID> daoPlayList = getDao(PlayList.class);
				daoPlayList.executeRaw("ALTER TABLE `PlayList` ADD COLUMN isActive SMALLINT DEFAULT 1;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 6) {
			try {
				Dao<Asset, UUID> dao = getDao(Asset.class);
				// SQLite matches table names without regard to case, so the lower-case spellings
				// from here on reach the same tables as the mixed-case ones above.
				dao.executeRaw("ALTER TABLE `asset` ADD COLUMN captions_is_allowed INTEGER DEFAULT 0;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 7) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				dao.executeRaw("ALTER TABLE `nodedatatosave` ADD COLUMN rating_cnt INTEGER DEFAULT 0;");
				dao.executeRaw("ALTER TABLE `nodedatatosave` ADD COLUMN is_rated SMALLINT  DEFAULT 0;");
				dao.executeRaw("ALTER TABLE `nodedatatosave` ADD COLUMN user_views_cnt INTEGER  DEFAULT 0;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		if (oldVersion < 8) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				dao.executeRaw("ALTER TABLE `nodedatatosave` ADD COLUMN url_open_in_browser INTEGER DEFAULT 0;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}

		// Versions 9 to 13 and 15 have no step of their own; a device at any of them runs only the
		// blocks whose bound is above its version.
		if (oldVersion < 14) {
			try {
				Dao<NodeDataToSave, UUID> dao = getDao(NodeDataToSave.class);
				dao.executeRaw("ALTER TABLE `nodedatatosave` ADD COLUMN description_html TEXT;");
			} catch (Exception e) {
				Log.e("ichannelsports", "Can't update database.");
				throw new RuntimeException(e);
			}
		}
		
		// With DB_VERSION at 16, every upgrade passes this guard, so the nine tables below are
		// dropped and recreated empty, built from the current class definitions;
		// FavoritesOrPlayListBase, FavoritesList and PlayList are not touched, so saved lists
		// survive.
		if (oldVersion < 16)
        {
            try{
                // The true flag makes dropTable ignore errors such as a table that does not exist.
                TableUtils.dropTable(connectionSource, Feature.class, true); 
                TableUtils.dropTable(connectionSource, Section.class, true); 
                TableUtils.dropTable(connectionSource, Asset.class, true); 
                TableUtils.dropTable(connectionSource, NodeDataToSave.class, true); 
                TableUtils.dropTable(connectionSource, InnerNodeDataToSave.class, true); 
                TableUtils.dropTable(connectionSource, AssetsData.class, true); 
                TableUtils.dropTable(connectionSource, InnerFeature.class, true); 
                TableUtils.dropTable(connectionSource, UsersData.class, true); 
                TableUtils.dropTable(connectionSource, Message.class, true); 

                TableUtils.createTable(connectionSource, Feature.class);
                TableUtils.createTable(connectionSource, Section.class);
                TableUtils.createTable(connectionSource, Asset.class);
                TableUtils.createTable(connectionSource, NodeDataToSave.class);
                TableUtils.createTable(connectionSource, InnerNodeDataToSave.class);
                TableUtils.createTable(connectionSource, AssetsData.class);
                TableUtils.createTable(connectionSource, InnerFeature.class);
                TableUtils.createTable(connectionSource, UsersData.class);
                TableUtils.createTable(connectionSource, Message.class);
            }
            catch (SQLException e) {
                UiUtils.exception("DB", e);
            }

        }
	}

	/**
	 * Deletes the database file named DB_NAME; the next helper that opens it goes through onCreate
	 * again.
	 */
	public static void deleteDB(Context context) {
		context.deleteDatabase(DB_NAME);
	}
}
