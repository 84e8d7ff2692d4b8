/*
 * Runs the one-off migration steps for each version crossed in an upgrade; only version 7 has a
 * step, which deletes the database.
 */
package com.calvalia.android.util;

import com.calvalia.android.App;
import com.calvalia.android.db.DatabaseHelper;

import java.util.HashMap;

/**
 * Migration utility
 */
public class UpdateHelper{
	private static HashMap<Integer, Update> updates = new HashMap<>();

	static{
		updates.put(7, new Update(){
			@Override
			public void apply(){
				DatabaseHelper.deleteDB(App.getInstance());
			}
		});
	}

	public static void applyUpdate(int fromVersion, int toVersion){
		// From is inclusive and to is exclusive: 6→8 and 7→8 run step 7, 8→9 does not, and from ≥
		// to runs nothing.
		for(int i = fromVersion; i < toVersion; i++){
			if(updates.get(i) != null){
				updates.get(i).apply();
			}
		}
	}

	interface Update{
		void apply();
	}
}
