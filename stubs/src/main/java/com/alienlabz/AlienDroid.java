/*
 * Stand-in for AlienDroid (com.alienlabz.AlienDroid), which no registry serves. Holds only the
 * members this app calls (init) and the database the active record stand-in works on.
 */
package com.alienlabz;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.alienlabz.activerecord.Model;
import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import roboguice.event.Observes;

/**
 * Opens the application's database. Its name, version and model classes come from the
 * application's meta-data in the manifest: AD_DB_NAME, AD_DB_VERSION and AD_MODELS (fully
 * qualified class names separated by commas).
 */
public class AlienDroid {
	private static final String TAG = "AlienDroid";

	private static Application application;
	private static SQLiteDatabase database;

	public static void init(Application app) {
		application = app;
		Bundle metaData;
		try {
			metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		String nome = metaData.getString("AD_DB_NAME");
		// The manifest value may come back as an Integer or as a String.
		int versao = Integer.parseInt(String.valueOf(metaData.get("AD_DB_VERSION")));
		List<Class<? extends Model>> modelos = new ArrayList<>();
		for (String nomeClasse : metaData.getString("AD_MODELS").split(",")) {
			try {
				modelos.add(Class.forName(nomeClasse.trim()).asSubclass(Model.class));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		// Opened here, so the created and upgrade events reach the application during init.
		database = new Helper(app, nome, versao, modelos).getWritableDatabase();
	}

	/**
	 * The open database; while it is being created or upgraded, the one handed to the events.
	 */
	public static SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Calls every public method of the application whose one parameter is annotated @Observes
	 * and has the event's class. A method that throws is logged and the others still run.
	 */
	private static void fire(Object evento) {
		for (Method method : application.getClass().getMethods()) {
			if (method.getParameterTypes().length != 1 || method.getParameterTypes()[0] != evento.getClass()) {
				continue;
			}
			for (Annotation annotation : method.getParameterAnnotations()[0]) {
				if (annotation instanceof Observes) {
					try {
						method.invoke(application, evento);
					} catch (InvocationTargetException e) {
						Log.e(TAG, "Erro em " + method.getName(), e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		private final List<Class<? extends Model>> modelos;

		Helper(Application app, String nome, int versao, List<Class<? extends Model>> modelos) {
			super(app, nome, null, versao);
			this.modelos = modelos;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			database = db;
			for (Class<? extends Model> modelo : modelos) {
				db.execSQL(Model.getSQLCreateTable(modelo));
			}
			fire(new DatabaseCreated(db));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			database = db;
			for (int versao = oldVersion; versao < newVersion; versao++) {
				fire(new DatabaseUpgrade(db, versao, versao + 1));
			}
		}
	}
}
