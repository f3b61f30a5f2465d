// Stand-in for xUtils3's WhereBuilder: a WHERE clause whose values are always bound as parameters.
package org.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", "<", ">=", "<=");
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        // Only these comparison operators pass in this stub; xUtils3's WhereBuilder also accepts
        // LIKE, IN and BETWEEN.
        if (!OPS.contains(op)) throw new IllegalArgumentException("unsupported operator " + op);
        w.sql.append('"').append(columnName).append('"');
        if (value == null) {
            w.sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            w.sql.append(' ').append(op).append(" ?");
            w.args.add(toArg(value));
        }
        return w;
    }

    public static String toArg(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return String.valueOf(value);
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
