/*
 * Stand-in for AlienDroid's DatabaseCreated event (com.alienlabz.activerecord.event), which no
 * registry serves. Holds only the members this app calls.
 */
package com.alienlabz.activerecord.event;

import android.database.sqlite.SQLiteDatabase;

/**
 * Delivered once, on a fresh install, after the tables of every model class were created.
 */
public class DatabaseCreated {
	private final SQLiteDatabase database;

	public DatabaseCreated(SQLiteDatabase database) {
		this.database = database;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
