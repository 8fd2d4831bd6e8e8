package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the afinal library's FinalDb, which no registry serves: only the members DbUtil
 * calls, over Android SQLite. A table per class (named after the class) and a column per declared
 * field, created on first use; the field "id" is the key (an int id autoincrements when unset, a
 * String id is stored as given). Column names are quoted, since a field may be named "by".
 */
public class FinalDb {
	private static final HashMap<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;
	private final HashSet<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb fd = dbs.get(path);
		if (fd == null || !fd.db.isOpen()) {
			fd = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			dbs.put(path, fd);
		}
		return fd;
	}

	public void save(Object entity) {
		db.insertOrThrow(table(entity.getClass()), null, values(entity, true));
	}

	public void update(Object entity, String where) {
		db.update(table(entity.getClass()), values(entity, false), where, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					f.set(entity, isInt(f.getType()) ? (Object) c.getInt(i) : c.getString(i));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isInt(Class<?> t) {
		return t == int.class || t == Integer.class;
	}

	// Values of the entity's fields; an unset int id is left out on insert, the id never updated.
	private ContentValues values(Object entity, boolean insert) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				boolean id = f.getName().equals("id");
				if (v == null || id && (!insert || isInt(f.getType()) && (Integer) v == 0)) {
					continue;
				}
				String col = "\"" + f.getName() + "\"";
				if (v instanceof Integer) {
					cv.put(col, (Integer) v);
				} else {
					cv.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private synchronized String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		if (!tables.contains(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String sep = "";
			for (Field f : fields(clazz)) {
				boolean num = isInt(f.getType());
				sql.append(sep).append('"').append(f.getName()).append(num ? "\" INTEGER" : "\" TEXT");
				if (f.getName().equals("id")) {
					sql.append(num ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(")").toString());
			tables.add(name);
		}
		return name;
	}
}
