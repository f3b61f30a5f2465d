// Stand-in for xUtils3's Selector (DbManager.selector(Class)): where / orderBy / limit / findAll / findFirst.
package org.xutils.db;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

public final class Selector<T> {
    private final DbManager db;
    private final Class<T> type;
    private WhereBuilder where;
    private String orderBy;
    private int limit;

    public Selector(DbManager db, Class<T> type) {
        this.db = db;
        this.type = type;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        String term = '"' + columnName + '"' + (desc ? " DESC" : " ASC");
        orderBy = orderBy == null ? term : orderBy + ", " + term;
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** null when the table does not exist yet, otherwise an ArrayList (possibly empty). */
    public List<T> findAll() throws DbException {
        return db.query(type, where, orderBy, limit);
    }

    public T findFirst() throws DbException {
        List<T> list = db.query(type, where, orderBy, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
