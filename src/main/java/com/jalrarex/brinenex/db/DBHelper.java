/*
 * Provides typed insert, update, delete, query, count and MIN/MAX helpers over ORMLite DAOs for
 * any entity class T. Each call fetches its DAO from one static SQLiteHelperOrm through getHelper,
 * so instances hold no state and can be created freely. Filters arrive as column/value pairs,
 * flattened into Object arrays, which whereEq turns into equality or IS NULL clauses joined with
 * AND. Failures are caught as SQLException and logged. Each method returns its own sentinel: -1
 * for writes and MIN/MAX, 0 for counts, and null or an empty list for lists.
 */
package com.jalrarex.brinenex.db;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Generic DAO over the ORMLite helper SQLiteHelperOrm. Column names are those of the entity's
 * DatabaseFields; every value is bound as a query argument. Writes return the number of rows
 * changed, or -1 when the statement failed; queries return null on failure.
 */
public class DBHelper<T> {

    /**
     * Tag used for every logged failure; the message starts with the operation name.
     */
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Shared by every DBHelper of any type and only read or written inside the synchronized
     * getHelper.
     */
    private static SQLiteHelperOrm sHelper;
    private static Context sHelperContext;

    public DBHelper() {
    }

    /**
     * One open helper is shared per application context; a new context (a new application
     * instance) gets a new helper on the same database file.
     */
    private static synchronized SQLiteHelperOrm getHelper() {
        // Contexts are compared by identity, so the helper is rebuilt only when the application
        // context object itself changes.
        Context context = BrinenexApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            sHelper = new SQLiteHelperOrm(context);
            sHelperContext = context;
        }
        return sHelper;
    }

    /**
     * Viewing the DAO with an Object id type lets queryForId take an int here whatever the
     * entity's declared id type is.
     */
    @SuppressWarnings("unchecked")
    private <D> Dao<D, Object> getDao(Class<D> clazz) throws SQLException {
        return (Dao<D, Object>) getHelper().getDao(clazz);
    }

    @SuppressWarnings("unchecked")
    private Dao<T, Object> daoOf(T data) throws SQLException {
        // Uses the runtime class of data, so an instance of a subclass gets that subclass's DAO.
        return getDao((Class<T>) data.getClass());
    }

    /**
     * Wrapping in SelectArg puts a ? placeholder into the SQL and binds the value at run time
     * instead of writing it into the statement text.
     */
    private static SelectArg arg(Object value) {
        return new SelectArg(value);
    }

    /* ------------------------------------------------------------------ writes */

    /**
     * A null integer id is filled with the id SQLite gave the new row, so the caller's object can
     * be updated afterwards.
     */
    public int create(final T data) {
        // A null object returns the failure value -1 without logging or touching the database.
        if (data == null) return -1;
        try {
            final Dao<T, Object> dao = daoOf(data);
            // The cast to BaseDaoImpl gives access to the table info, where the id field and its
            // Java type are read.
            final FieldType idField = ((BaseDaoImpl<T, Object>) dao).getTableInfo().getIdField();
            // Takes the plain insert path when there is no id field, the id is not a boxed Integer
            // (a primitive int id reports int, not Integer), or an id is already set.
            if (idField == null || idField.getType() != Integer.class || idField.extractJavaFieldValue(data) != null) {
                return dao.create(data);
            }
            // One transaction keeps the insert and last_insert_rowid() on the same connection.
            return TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int rows = dao.create(data);
                    // The id is assigned only after a successful insert; the long rowid is
                    // narrowed to int to fit the Integer field.
                    if (rows > 0) {
                        idField.assignField(data, (int) dao.queryRawValue("SELECT last_insert_rowid()"), false, null);
                    }
                    return rows;
                }
            });
        } catch (SQLException e) {
            Logger.e(TAG, "create " + e);
            return -1;
        }
    }

    public int createOrUpdate(T data) {
        if (data == null) return -1;
        try {
            // Returns 1 whether a row was inserted or an existing row was updated, as reported by
            // the create-or-update status.
            return daoOf(data).createOrUpdate(data).getNumLinesChanged();
        } catch (SQLException e) {
            Logger.e(TAG, "createOrUpdate " + e);
            return -1;
        }
    }

    public int update(T data) {
        if (data == null) return -1;
        try {
            return daoOf(data).update(data);
        } catch (SQLException e) {
            Logger.e(TAG, "update " + e);
            return -1;
        }
    }

    public int remove(T data) {
        if (data == null) return -1;
        try {
            return daoOf(data).delete(data);
        } catch (SQLException e) {
            Logger.e(TAG, "remove " + e);
            return -1;
        }
    }

    public int remove(List<T> list) {
        // An empty list returns 0 without touching the database. The DAO is taken from the first
        // element's class, so the whole list is deleted through that table.
        if (list == null || list.isEmpty()) return 0;
        try {
            return daoOf(list.get(0)).delete(list);
        } catch (SQLException e) {
            Logger.e(TAG, "remove " + e);
            return -1;
        }
    }

    /**
     * Removes the rows matching every key/value pair (key1, value1, key2, value2, ...); with no
     * pair, all rows of the table.
     */
    private int removeWhere(Class<T> clazz, Object[] keyValues) {
        try {
            DeleteBuilder<T, Object> builder = getDao(clazz).deleteBuilder();
            // With no pairs the WHERE is never started, so the delete covers the whole table.
            if (keyValues.length > 0) {
                whereEq(builder.where(), keyValues);
            }
            return builder.delete();
        } catch (SQLException e) {
            // Every removeWhere failure is logged as removeAll, including the keyed variants.
            Logger.e(TAG, "removeAll " + e);
            return -1;
        }
    }

    public int removeAll(Class<T> clazz) {
        return removeWhere(clazz, new Object[0]);
    }

    public int removeAll(Class<T> clazz, String key, Object value) {
        return removeWhere(clazz, new Object[]{key, value});
    }

    public int removeAll(Class<T> clazz, String key1, Object value1, String key2, Object value2) {
        return removeWhere(clazz, new Object[]{key1, value1, key2, value2});
    }

    /**
     * Sets one column on every row.
     */
    public int update(Class<T> clazz, String column, Object value) {
        // An empty pair array means no WHERE clause, so every row gets the value.
        return updateColumns(clazz, column, value, new Object[0]);
    }

    /**
     * Sets one column on the rows where whereKey equals whereValue.
     */
    public int update(Class<T> clazz, String column, Object value, String whereKey, Object whereValue) {
        return updateColumns(clazz, column, value, new Object[]{whereKey, whereValue});
    }

    /**
     * Shifts a numeric column: value is "+n" or "-n", added to the column on the rows where key1
     * equals value1 and key2 is greater than value2 (e.g. the days after a given day of a plan).
     * Any other value is set as is on the rows matching both pairs by equality.
     */
    public int update(Class<T> clazz, String column, Object value, String key1, Object value1,
                      String key2, Object value2) {
        // Only a string such as "+1" or " -3 " is treated as a shift. An Integer 3 or the string
        // "3" goes to the plain equality update instead, where both pairs are matched by equality.
        if (!isIncrement(value)) {
            return updateOneColumnBySpecifiedConditions(clazz, column, value, key1, value1, key2, value2);
        }
        try {
            Dao<T, Object> dao = getDao(clazz);
            UpdateBuilder<T, Object> builder = dao.updateBuilder();
            String delta = value.toString().trim();
            // The sign is dropped here and added back as an operator below, so "-2" becomes amount
            // 2 with " - ".
            long amount = Long.parseLong(delta.substring(1));
            // Example: column "day" with value "+1" gives the expression `day` + 1. The amount is
            // written into the SQL text, and isIncrement has already limited it to digits.
            builder.updateColumnExpression(column,
                    escape(column) + (delta.charAt(0) == '-' ? " - " : " + ") + amount);
            // The second pair uses greater-than, not equality. With value1 5 and value2 3, only
            // rows with key1 5 and key2 4 or more are shifted.
            builder.where().eq(key1, arg(value1)).and().gt(key2, arg(value2));
            return builder.update();
        } catch (SQLException e) {
            Logger.e(TAG, "update " + e);
            return -1;
        }
    }

    /**
     * Sets every column of values on the rows where whereKey equals whereValue.
     */
    public int update(Class<T> clazz, Map<String, Object> values, String whereKey, Object whereValue) {
        // A null or empty map returns 0 without building a statement.
        if (values == null || values.isEmpty()) return 0;
        try {
            UpdateBuilder<T, Object> builder = getDao(clazz).updateBuilder();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Each entry becomes one SET column = ? with its own bound argument.
                builder.updateColumnValue(entry.getKey(), arg(entry.getValue()));
            }
            builder.where().eq(whereKey, arg(whereValue));
            return builder.update();
        } catch (SQLException e) {
            Logger.e(TAG, "update " + e);
            return -1;
        }
    }

    /**
     * Sets one column on the rows where key1 equals value1 and key2 equals value2.
     */
    public int updateOneColumnBySpecifiedConditions(Class<T> clazz, String column, Object value,
                                                    String key1, Object value1, String key2, Object value2) {
        return updateColumns(clazz, column, value, new Object[]{key1, value1, key2, value2});
    }

    /**
     * Shared by the single-column updates; an empty pair array updates every row.
     */
    private int updateColumns(Class<T> clazz, String column, Object value, Object[] keyValues) {
        try {
            UpdateBuilder<T, Object> builder = getDao(clazz).updateBuilder();
            builder.updateColumnValue(column, arg(value));
            if (keyValues.length > 0) {
                whereEq(builder.where(), keyValues);
            }
            return builder.update();
        } catch (SQLException e) {
            Logger.e(TAG, "update " + e);
            return -1;
        }
    }

    /* ------------------------------------------------------------------ single rows */

    public T query(Class<T> clazz, int id) {
        try {
            // queryForId returns null when no row has that id, which looks the same as a failure
            // to the caller.
            return getDao(clazz).queryForId(id);
        } catch (SQLException e) {
            Logger.e(TAG, "query " + e);
            return null;
        }
    }

    /**
     * The first row where key equals value, or null.
     */
    public T query(Class<T> clazz, String key, Object value) {
        return queryFirst(clazz, key, value);
    }

    public T query(Class<T> clazz, String key1, Object value1, String key2, Object value2) {
        return queryFirst(clazz, key1, value1, key2, value2);
    }

    /**
     * The first row where key1 equals value1 and key2 is one of values.
     */
    public T queryIn(Class<T> clazz, String key1, Object value1, String key2, Object[] values) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // Each element of values is wrapped and bound separately inside the IN list.
            builder.where().eq(key1, arg(value1)).and().in(key2, args(values));
            return builder.queryForFirst();
        } catch (SQLException e) {
            Logger.e(TAG, "queryIn " + e);
            return null;
        }
    }

    private T queryFirst(Class<T> clazz, Object... keyValues) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            whereEq(builder.where(), keyValues);
            // Returns null when no row matches, the same as on failure. Callers always pass at
            // least one pair.
            return builder.queryForFirst();
        } catch (SQLException e) {
            Logger.e(TAG, "query " + e);
            return null;
        }
    }

    /* ------------------------------------------------------------------ lists */

    public List<T> queryForAll(Class<T> clazz) {
        try {
            // Loads the whole table into memory.
            return getDao(clazz).queryForAll();
        } catch (SQLException e) {
            Logger.e(TAG, "queryForAll " + e);
            return null;
        }
    }

    public List<T> queryForAll(Class<T> clazz, String key, Object value) {
        // No order and no limit; a null value becomes IS NULL rather than = NULL.
        return queryWhere(clazz, null, true, null, key, value);
    }

    public List<T> queryForAll(Class<T> clazz, String key1, Object value1, String key2, Object value2) {
        return queryWhere(clazz, null, true, null, key1, value1, key2, value2);
    }

    public List<T> queryForAll(Class<T> clazz, String key1, Object value1, String key2, Object value2,
                               String key3, Object value3) {
        return queryWhere(clazz, null, true, null, key1, value1, key2, value2, key3, value3);
    }

    /**
     * Rows matching every column/value pair of the map.
     */
    public List<T> queryForAll(Class<T> clazz, Map<String, Object> fieldValues) {
        // Flattens the map into key, value, key, value. An empty map gives a zero-length array, so
        // queryWhere adds no WHERE and every row is returned.
        Object[] keyValues = new Object[fieldValues.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
            keyValues[i++] = entry.getKey();
            keyValues[i++] = entry.getValue();
        }
        return queryWhere(clazz, null, true, null, keyValues);
    }

    public List<T> queryForAllOrderby(Class<T> clazz, String key, Object value, String orderColumn, boolean ascending) {
        return queryWhere(clazz, orderColumn, ascending, null, key, value);
    }

    public List<T> queryForAllOrderby(Class<T> clazz, String key1, Object value1, String key2, Object value2,
                                      String orderColumn, boolean ascending) {
        return queryWhere(clazz, orderColumn, ascending, null, key1, value1, key2, value2);
    }

    /**
     * Rows where key equals value, ordered by orderColumn1, then orderColumn2, both ascending.
     */
    public List<T> queryForAllOrderby(Class<T> clazz, String key, Object value, String orderColumn1,
                                      String orderColumn2) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            builder.where().eq(key, arg(value));
            // Both orderBy calls append, giving ORDER BY orderColumn1, orderColumn2 with the
            // second used only to break ties.
            builder.orderBy(orderColumn1, true).orderBy(orderColumn2, true);
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryForAllOrderby " + e);
            return null;
        }
    }

    /**
     * Rows where key1 equals value1 and key2 is at least value2.
     */
    public List<T> queryForAllBigThan(Class<T> clazz, String key1, Object value1, String key2, Object value2) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // ge is inclusive: with value2 3, rows where key2 is 3 are returned too.
            builder.where().eq(key1, arg(value1)).and().ge(key2, arg(value2));
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryForAllBigThan " + e);
            return null;
        }
    }

    /**
     * Rows whose notNullColumn holds a value.
     */
    public List<T> queryNotNullField(Class<T> clazz, String notNullColumn) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            builder.where().isNotNull(notNullColumn);
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryNotNullField " + e);
            return null;
        }
    }

    public List<T> queryNotNullField(Class<T> clazz, String notNullColumn, String key, Object value) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // The two conditions are joined with AND: the column must be set and key must equal
            // value.
            builder.where().isNotNull(notNullColumn).and().eq(key, arg(value));
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryNotNullField " + e);
            return null;
        }
    }

    /**
     * Rows where key1 equals value1 (not null) and key2 is one of values, ordered.
     */
    public List<T> queryNotNullEqAndIn(Class<T> clazz, String key1, Object value1, String key2,
                                       Collection<?> values, String orderColumn, boolean ascending) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // key1 is checked both for NOT NULL and for equality with value1 in the same AND
            // chain.
            builder.where().isNotNull(key1).and().eq(key1, arg(value1)).and().in(key2, args(values.toArray()));
            builder.orderBy(orderColumn, ascending);
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryNotNullEqAndIn " + e);
            return null;
        }
    }

    /**
     * Rows where key is one of values, ordered, at most limit of them.
     */
    public List<T> queryForAllIn(Class<T> clazz, String key, Object[] values, String orderColumn,
                                 boolean ascending, Long limit) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            builder.where().in(key, args(values));
            // limit is handed to ORMLite as given.
            builder.orderBy(orderColumn, ascending).limit(limit);
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryForAllIn " + e);
            // Unlike most list queries here, a failure returns an empty list instead of null.
            return new ArrayList<T>();
        }
    }

    /**
     * Rows where key is one of values and the id is below id, ordered, at most limit of them.
     */
    public List<T> queryForAllBelowId(Class<T> clazz, String key, Object[] values, int id, String orderColumn,
                                      boolean ascending, Long limit) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // Filters on a column literally named "id". With values {a, b}, id 50 and limit 20,
            // this returns up to 20 matching rows with id 49 or lower.
            builder.where().in(key, args(values)).and().lt("id", arg(id));
            builder.orderBy(orderColumn, ascending).limit(limit);
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "queryForAllBelowId " + e);
            // A failure again returns an empty list, not null.
            return new ArrayList<T>();
        }
    }

    /**
     * Shared by most list queries. A null orderColumn adds no ORDER BY, a null limit no LIMIT, and
     * no pairs no WHERE.
     */
    private List<T> queryWhere(Class<T> clazz, String orderColumn, boolean ascending, Long limit,
                               Object... keyValues) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            if (keyValues.length > 0) {
                whereEq(builder.where(), keyValues);
            }
            if (orderColumn != null) {
                builder.orderBy(orderColumn, ascending);
            }
            if (limit != null) {
                builder.limit(limit);
            }
            return builder.query();
        } catch (SQLException e) {
            Logger.e(TAG, "query " + e);
            return null;
        }
    }

    /* ------------------------------------------------------------------ counts */

    public int count(Class<T> clazz) {
        try {
            // The long count is narrowed to int. A failure returns 0, the same value as an empty
            // table.
            return (int) getDao(clazz).countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "count " + e);
            return 0;
        }
    }

    public int countOfField(Class<T> clazz, String key, Object value) {
        return countWhere(clazz, key, value);
    }

    public int countOfField(Class<T> clazz, String key1, Object value1, String key2, Object value2) {
        return countWhere(clazz, key1, value1, key2, value2);
    }

    /**
     * Rows where key1 equals value1 and key2 is one of values.
     */
    public int countOfField(Class<T> clazz, String key1, Object value1, String key2, Object[] values) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // setCountOf(true) turns the query into a COUNT(*), so builder.countOf returns a
            // number instead of rows.
            builder.setCountOf(true).where().eq(key1, arg(value1)).and().in(key2, args(values));
            return (int) builder.countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "countOfField " + e);
            return 0;
        }
    }

    private int countWhere(Class<T> clazz, Object... keyValues) {
        try {
            QueryBuilder<T, Object> builder = getDao(clazz).queryBuilder();
            // Callers always pass at least one pair, so the WHERE always gets a clause.
            whereEq(builder.setCountOf(true).where(), keyValues);
            return (int) builder.countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "countOfField " + e);
            return 0;
        }
    }

    /**
     * Largest id of the table, or -1 when it is empty.
     */
    public int queryMaxID(Class<T> clazz) {
        // No filter, so the maximum is taken over the whole table.
        return aggregate(clazz, "MAX", "id", null, null, new Object[0]);
    }

    /**
     * Largest value of column among the rows where key equals value, or -1 when none.
     */
    public int queryMaxID(Class<T> clazz, String column, String key, Object value) {
        return aggregate(clazz, "MAX", column, null, null, new Object[]{key, value});
    }

    public int queryMaxID(Class<T> clazz, String column, String key1, Object value1, String key2, Object value2) {
        return aggregate(clazz, "MAX", column, null, null, new Object[]{key1, value1, key2, value2});
    }

    /**
     * Largest id among the rows whose key is one of values, or -1 when none.
     */
    public int queryMaxID(Class<T> clazz, String key, Object[] values) {
        return aggregate(clazz, "MAX", "id", key, values, new Object[0]);
    }

    /**
     * Smallest id among the rows whose key is one of values, or -1 when none.
     */
    public int queryMinID(Class<T> clazz, String key, Object[] values) {
        return aggregate(clazz, "MIN", "id", key, values, new Object[0]);
    }

    /**
     * Uses the QueryBuilder only to produce SQL text of the form SELECT FUNC(`column`) ... with ?
     * placeholders, then runs it raw with the arguments as strings.
     */
    private int aggregate(Class<T> clazz, String function, String column, String inKey, Object[] inValues,
                          Object[] keyValues) {
        GenericRawResults<String[]> results = null;
        try {
            Dao<T, Object> dao = getDao(clazz);
            QueryBuilder<T, Object> builder = dao.queryBuilder();
            builder.selectRaw(function + "(" + escape(column) + ")");
            // The order of argValues must match the order of the placeholders: the IN values
            // first, then each non-null equality value.
            List<Object> argValues = new ArrayList<Object>();
            if (inKey != null || keyValues.length > 0) {
                Where<T, Object> where = builder.where();
                int clauses = 0;
                if (inKey != null) {
                    where.in(inKey, args(inValues));
                    // Example: inValues {3, 4} with pair (plan_id, 7) gives IN (?, ?) AND plan_id
                    // = ? with arguments "3", "4", "7".
                    argValues.addAll(Arrays.asList(inValues));
                    clauses++;
                }
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    if (keyValues[i + 1] == null) {
                        where.isNull((String) keyValues[i]);
                    } else {
                        where.eq((String) keyValues[i], arg(keyValues[i + 1]));
                        // A null value was turned into IS NULL above, which has no placeholder, so
                        // it adds no argument.
                        argValues.add(keyValues[i + 1]);
                    }
                    clauses++;
                }
                // A single clause needs no AND; two or more are combined into one AND over the
                // last clauses added.
                if (clauses > 1) {
                    where.and(clauses);
                }
            }
            String[] arguments = new String[argValues.size()];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = toArgument(argValues.get(i));
            }
            // prepareStatementString gives the SQL with ? placeholders, which queryRaw fills from
            // arguments in order.
            results = dao.queryRaw(builder.prepareStatementString(), arguments);
            String[] first = results.getFirstResult();
            // MAX or MIN over no matching rows still returns one row holding NULL, which is mapped
            // to -1 here.
            if (first == null || first.length == 0 || first[0] == null) {
                return -1;
            }
            // The value is parsed as a double, then truncated, so either "12" or "12.0" gives 12.
            return (int) Double.parseDouble(first[0]);
        } catch (SQLException e) {
            Logger.e(TAG, function + " " + e);
            return -1;
        } finally {
            // The raw results are closed in every case; an error while closing is ignored so it
            // cannot hide the returned value.
            if (results != null) {
                try {
                    results.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /* ------------------------------------------------------------------ helpers */

    private static void whereEq(Where<?, ?> where, Object[] keyValues) throws SQLException {
        // Example: pairs (a, 1) and (b, null) give a = ? AND b IS NULL. A single pair gets no AND,
        // and a trailing key without a value is ignored by the loop bound.
        int clauses = 0;
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value == null) {
                where.isNull((String) keyValues[i]);
            } else {
                where.eq((String) keyValues[i], arg(value));
            }
            clauses++;
        }
        // ORMLite's and(n) joins the last n clauses added to this Where into one AND group.
        if (clauses > 1) {
            where.and(clauses);
        }
    }

    /**
     * Wraps each value in its own SelectArg so every IN element becomes a separate bound
     * placeholder.
     */
    private static Object[] args(Object[] values) {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = arg(values[i]);
        }
        return result;
    }

    /**
     * Raw query arguments are strings, so a Boolean is sent as "1" or "0" instead of "true" or
     * "false"; other values use toString.
     */
    private static String toArgument(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    /**
     * Backtick quoting keeps a column named like an SQL keyword usable in the raw SQL pieces built
     * here.
     */
    private static String escape(String column) {
        return "`" + column + "`";
    }

    /**
     * Example: "+5" and " -12 " are shifts. "+" (too short), "+1.5", "5" and the Integer 5 are
     * not.
     */
    private static boolean isIncrement(Object value) {
        if (!(value instanceof String)) return false;
        String s = ((String) value).trim();
        return s.length() > 1 && (s.charAt(0) == '+' || s.charAt(0) == '-') && s.substring(1).matches("\\d+");
    }
}
