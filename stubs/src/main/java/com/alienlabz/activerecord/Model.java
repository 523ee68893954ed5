/*
 * Stand-in for AlienDroid's active record (com.alienlabz.activerecord.Model), which no registry
 * serves. Holds only the members this app calls.
 */
package com.alienlabz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.AlienDroid;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One table per subclass, named by its simple name, with the key _id and one column per public,
 * non-static field not marked @Transient of a type the app's models use (String, Integer, int,
 * boolean, Float, Date). Dates are kept as epoch milliseconds.
 */
public class Model implements Serializable {

	public Long _id;

	/**
	 * Rows of the class's table matching the clause written after WHERE (it may end in ORDER BY).
	 */
	public static <T extends Model> List<T> where(Class<T> clazz, String whereClause, Object... args) {
		return createSQLQuery(clazz, "SELECT * FROM " + clazz.getSimpleName() + " WHERE " + whereClause, args);
	}

	/**
	 * Runs a whole SELECT and reads each row into a new object. Columns without a field are
	 * ignored; fields without a column keep their default.
	 */
	public static <T extends Model> List<T> createSQLQuery(Class<T> clazz, String sql, Object... args) {
		List<T> lista = new ArrayList<>();
		Cursor cursor = AlienDroid.getDatabase().rawQuery(sql, toStrings(args));
		try {
			while (cursor.moveToNext()) {
				T objeto = clazz.newInstance();
				for (Field field : getColunas(clazz)) {
					int indice = cursor.getColumnIndex(field.getName());
					if (indice >= 0) {
						read(objeto, field, cursor, indice);
					}
				}
				int indice = cursor.getColumnIndex("_id");
				if (indice >= 0 && !cursor.isNull(indice)) {
					objeto._id = cursor.getLong(indice);
				}
				lista.add(objeto);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return lista;
	}

	public static void executeSQL(String sql, Object... args) {
		AlienDroid.getDatabase().execSQL(sql, args);
	}

	/**
	 * IF NOT EXISTS lets it run again on a database that has the table.
	 */
	public static String getSQLCreateTable(Class<? extends Model> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName()
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getColunas(clazz)) {
			sql.append(", ").append(field.getName()).append(" ").append(getTipo(field.getType()));
		}
		return sql.append(")").toString();
	}

	/**
	 * Inserts when _id is null, then sets _id to the new row; otherwise updates the row with that
	 * _id.
	 */
	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColunas(getClass())) {
				put(values, field.getName(), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = AlienDroid.getDatabase();
		if (_id == null) {
			_id = db.insertOrThrow(getClass().getSimpleName(), null, values);
		} else {
			db.update(getClass().getSimpleName(), values, "_id = ?", new String[]{String.valueOf(_id)});
		}
	}

	public void delete() {
		AlienDroid.getDatabase().delete(getClass().getSimpleName(), "_id = ?", new String[]{String.valueOf(_id)});
	}

	private static List<Field> getColunas(Class<?> clazz) {
		List<Field> colunas = new ArrayList<>();
		for (Field field : clazz.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Transient.class)
					&& !field.getName().equals("_id") && getTipo(field.getType()) != null) {
				colunas.add(field);
			}
		}
		return colunas;
	}

	private static String getTipo(Class<?> tipo) {
		if (tipo == String.class) {
			return "TEXT";
		}
		if (tipo == Integer.class || tipo == int.class || tipo == boolean.class || tipo == Date.class) {
			return "INTEGER";
		}
		if (tipo == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static void put(ContentValues values, String coluna, Object valor) {
		if (valor == null) {
			values.putNull(coluna);
		} else if (valor instanceof String) {
			values.put(coluna, (String) valor);
		} else if (valor instanceof Integer) {
			values.put(coluna, (Integer) valor);
		} else if (valor instanceof Float) {
			values.put(coluna, (Float) valor);
		} else if (valor instanceof Boolean) {
			values.put(coluna, (Boolean) valor ? 1 : 0);
		} else if (valor instanceof Date) {
			values.put(coluna, ((Date) valor).getTime());
		}
	}

	/**
	 * A NULL leaves a primitive field at its default and sets any other field to null.
	 */
	private static void read(Object objeto, Field field, Cursor cursor, int indice) throws IllegalAccessException {
		Class<?> tipo = field.getType();
		if (cursor.isNull(indice)) {
			if (!tipo.isPrimitive()) {
				field.set(objeto, null);
			}
		} else if (tipo == String.class) {
			field.set(objeto, cursor.getString(indice));
		} else if (tipo == Integer.class || tipo == int.class) {
			field.set(objeto, cursor.getInt(indice));
		} else if (tipo == Float.class) {
			field.set(objeto, cursor.getFloat(indice));
		} else if (tipo == boolean.class) {
			field.set(objeto, cursor.getInt(indice) != 0);
		} else if (tipo == Date.class) {
			field.set(objeto, new Date(cursor.getLong(indice)));
		}
	}

	private static String[] toStrings(Object[] args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		return strings;
	}
}
