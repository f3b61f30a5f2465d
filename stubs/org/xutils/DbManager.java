// Stand-in for xUtils3's DbManager (x.getDb): entities with @Table/@Column stored over android.database.sqlite.
// Tables are created on first write; reads of a table that does not exist yet return null.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A final class here; in xUtils3 DbManager is an interface whose instances come from x.getDb.
 */
public final class DbManager {

    public static class DaoConfig {
        /**
         * Only the name and the transaction flag exist here; the library's config also sets a
         * directory, a version and open, upgrade and table-create listeners, so no schema upgrade
         * ever runs.
         */
        private String dbName = "xUtils.db";
        private boolean allowTransaction = true;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private final Context context;
    private final SQLiteDatabase db;
    private final boolean allowTransaction;

    DbManager(Context context, DaoConfig config) {
        this.context = context;
        this.allowTransaction = config.allowTransaction;
        this.db = context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
    }

    boolean isOpenFor(Context app) {
        return context == app && db.isOpen();
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, entityType);
    }

    public void save(Object entity) throws DbException {
        TableInfo t = create(entity.getClass());
        try {
            long rowId = db.insertOrThrow(t.quoted(), null, t.values(entity, !t.autoGenId()));
            if (t.autoGenId()) t.setId(entity, rowId);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Replaces the row with the entity's id; an auto-generated id that is still 0/null means insert. */
    public void saveOrUpdate(Object entity) throws DbException {
        // As with save, a List is not stored item by item here, unlike the library.
        TableInfo t = create(entity.getClass());
        if (t.autoGenId() && isUnset(t.id.get(entity))) {
            save(entity);
            return;
        }
        try {
            db.insertWithOnConflict(t.quoted(), null, t.values(entity, true), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Updates by id the given entity or every entity of a List. */
    public void update(Object entity) throws DbException {
        // Every non-id column is written; the library's update also takes column names to limit
        // which ones change.
        List<?> list = entity instanceof List ? (List<?>) entity : java.util.Collections.singletonList(entity);
        if (list.isEmpty()) return;
        TableInfo t = table(list.get(0).getClass());
        if (!exists(t)) return;
        boolean tx = allowTransaction && list.size() > 1;
        if (tx) db.beginTransaction();
        try {
            for (Object e : list) {
                Object id = t.idValue(e);
                if (id == null) throw new DbException("id of " + e + " is null");
                db.update(t.quoted(), t.values(e, false),
                        t.idColumn(), new String[]{WhereBuilder.toArg(id)});
            }
            if (tx) db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (tx) db.endTransaction();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo t = table(entityType);
        if (!exists(t)) return;
        try {
            db.delete(t.quoted(), where == null ? null : where.getSql(), where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo t = table(entityType);
        if (!exists(t) || idValue == null) return;
        if (t.id == null) throw new DbException("no id column in " + t.name);
        try {
            db.delete(t.quoted(), t.idColumn(), new String[]{WhereBuilder.toArg(idValue)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table(entityType).quoted());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- used by Selector ----

    public <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy, int limit) throws DbException {
        TableInfo t = table(type);
        if (!exists(t)) return null;
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(t.quoted());
        if (where != null) sql.append(" WHERE ").append(where.getSql());
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit > 0) sql.append(" LIMIT ").append(limit);
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql.toString(), where == null ? null : where.getArgs())) {
            while (c.moveToNext()) {
                result.add(type.cast(t.read(c)));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    // ---- tables ----

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private static synchronized TableInfo table(Class<?> type) throws DbException {
        TableInfo t = TABLES.get(type);
        if (t == null) {
            t = new TableInfo(type);
            TABLES.put(type, t);
        }
        return t;
    }

    private boolean exists(TableInfo t) throws DbException {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{t.name})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private TableInfo create(Class<?> type) throws DbException {
        TableInfo t = table(type);
        try {
            db.execSQL(t.createSql());
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return t;
    }

    private static boolean isUnset(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final boolean isId;

        ColumnInfo(Field field, Column c) {
            this.field = field;
            this.name = c.name();
            this.isId = c.isId();
            field.setAccessible(true);
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /**
         * Only String, int, long and boolean fields map to columns; the library converts more
         * field types, such as floating-point numbers, dates and byte arrays, while here any other
         * type throws when its table is created.
         */
        String sqlType() throws DbException {
            Class<?> c = field.getType();
            if (c == String.class) return "TEXT";
            if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == boolean.class
                    || c == Boolean.class) return "INTEGER";
            throw new DbException("unsupported column type " + c + " of " + name);
        }

        boolean integral() {
            Class<?> c = field.getType();
            return c == int.class || c == Integer.class || c == long.class || c == Long.class;
        }

        void put(ContentValues cv, Object entity) throws DbException {
            Object v = get(entity);
            if (v == null) cv.putNull(name);
            else if (v instanceof Boolean) cv.put(name, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Number) cv.put(name, ((Number) v).longValue());
            else cv.put(name, v.toString());
        }

        void read(Cursor c, int i, Object entity) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (c.isNull(i)) {
                if (!t.isPrimitive()) field.set(entity, null);
            } else if (t == String.class) field.set(entity, c.getString(i));
            else if (t == int.class || t == Integer.class) field.set(entity, c.getInt(i));
            else if (t == long.class || t == Long.class) field.set(entity, c.getLong(i));
            else if (t == boolean.class || t == Boolean.class) field.set(entity, c.getInt(i) != 0);
        }
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        ColumnInfo id;
        final boolean autoGen;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            if (table == null) throw new DbException(type.getName() + " has no @Table");
            this.name = table.name();
            boolean gen = false;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column col = f.getAnnotation(Column.class);
                    if (col == null) continue;
                    ColumnInfo ci = new ColumnInfo(f, col);
                    columns.add(ci);
                    if (ci.isId && id == null) {
                        id = ci;
                        gen = col.autoGen() && ci.integral();
                    }
                }
            }
            autoGen = gen;
        }

        boolean autoGenId() {
            return autoGen;
        }

        String quoted() {
            return '"' + name + '"';
        }

        String idColumn() {
            return '"' + id.name + "\"=?";
        }

        Object idValue(Object entity) throws DbException {
            if (id == null) throw new DbException("no id column in " + name);
            Object v = id.get(entity);
            return autoGen && isUnset(v) ? null : v;
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> t = id.field.getType();
                id.field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        String createSql() throws DbException {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted()).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                ColumnInfo c = columns.get(i);
                if (i > 0) sb.append(", ");
                sb.append('"').append(c.name).append("\" ");
                if (c == id && autoGen) sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                else sb.append(c.sqlType()).append(c == id ? " PRIMARY KEY" : "");
            }
            return sb.append(')').toString();
        }

        /** Column values; the id column only when withId. */
        ContentValues values(Object entity, boolean withId) throws DbException {
            ContentValues cv = new ContentValues();
            for (ColumnInfo c : columns) {
                if (c == id && !withId) continue;
                c.put(cv, entity);
            }
            return cv;
        }

        Object read(Cursor c) throws DbException {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object e = ctor.newInstance();
                for (ColumnInfo ci : columns) {
                    int i = c.getColumnIndex(ci.name);
                    if (i >= 0) ci.read(c, i, e);
                }
                return e;
            } catch (ReflectiveOperationException ex) {
                throw new DbException(ex);
            }
        }
    }
}
