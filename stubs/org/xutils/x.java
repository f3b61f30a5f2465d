// Stand-in for xUtils3's entry point org.xutils.x (x.Ext.init, x.view(), x.http(), x.getDb()).
package org.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class x {
    private static Application app;
    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();
    private static final Map<String, DbManager> DBS = new HashMap<>();

    private x() {
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    /** One manager per database name and Application (a new Application, e.g. a new test, reopens). */
    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        DbManager db = DBS.get(config.getDbName());
        if (db == null || !db.isOpenFor(app)) {
            db = new DbManager(app, config);
            DBS.put(config.getDbName(), db);
        }
        return db;
    }
}
