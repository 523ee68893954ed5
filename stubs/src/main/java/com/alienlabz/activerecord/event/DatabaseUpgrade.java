/*
 * Stand-in for AlienDroid's DatabaseUpgrade event (com.alienlabz.activerecord.event), which no
 * registry serves. Holds only the members this app calls.
 */
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

/**
 * Delivered once per version step: an upgrade from 3 to 6 delivers 3 to 4, 4 to 5 and 5 to 6.
 */
public class DatabaseUpgrade {
	private final SQLiteDatabase database;
	private final int oldVersion;
	private final int newVersion;

	public DatabaseUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		this.database = database;
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public int getOldVersion() {
		return oldVersion;
	}

	public int getNewVersion() {
		return newVersion;
	}
}
