// Stand-in for xUtils3's org.xutils.ex.DbException (checked; thrown by the DbManager stand-in).
package org.xutils.ex;

public class DbException extends Exception {
    public DbException() {
    }

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
