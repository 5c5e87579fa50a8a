/*
 * Wraps one ORMLite DAO for entity type T with key type V, and gives the rest of the kit queries,
 * counts, bulk updates and deletes built from column-name maps or value lists. Most read methods
 * swallow errors and return an empty list. Counts, updates and deletes return -1 on failure, while
 * single-item writes rethrow as RuntimeException. Tag queries split long value lists into batches,
 * run each batch with its own order and limit, then merge, re-sort and cut the rows in memory.
 * Bulk saves run on one thread connection under a savepoint, with an optional trigger that exists
 * only during the writes, and the Deleter queues key values against one prepared delete and runs
 * them together on commit.
 */
package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deals with dynamic selection and update of the DB
 *
 * @param <T> The Entity managed by this DAO
 * @param <V> The Type of the ID field
 */
class SuperDao<T, V> {

    /**
     * The single ORMLite DAO that every method of this class and of Deleter goes through; it is
     * created once in the constructor.
     */
    private Dao<T, V> dao;
    
    public SuperDao(ConnectionSource connectionSource, Class<T> clazz) {
        try {
            dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
        }
    }

    /**
     * Asks ORMLite for an empty collection for the foreign-collection field called name; null is
     * returned when that lookup throws.
     */
    public ForeignCollection<?> getEmptyForeignCollection(String name) {
        ForeignCollection<?> foreign = null;

        try {
            foreign = dao.getEmptyForeignCollection(name);
        } catch (SQLException e) {
        }

        return foreign;
    }
    
    /**
     * Inserts one row; SQL errors are rethrown unchecked, so callers see the failure, unlike with
     * the query methods.
     */
    public void create(T item) {
        try {
            dao.create(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts the item or updates the row with the same id, rethrowing SQL errors as
     * RuntimeException.
     */
    public void createOrUpdate(T item) {
        assertNotOnUiThread();
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void createOrUpdate(List<T> items) {
        assertNotOnUiThread();
        // With no trigger, the list is simply saved inside one savepoint, so either all rows are
        // stored or none are.
        createOrUpdate(items, null);
    }

    public void createOrUpdate(List<T> items, Trigger trigger) {
        assertNotOnUiThread();

        try {
            // Reserves one connection for this thread so the savepoint, the trigger statements and
            // every save share it; it is handed back in the finally block whatever happens.
            DatabaseConnection singleConnection = dao.startThreadConnection();
            Savepoint savedDataBaseState = null;
            try {
                // We prepare a save point to get back to
                savedDataBaseState = singleConnection.setSavePoint(null);

                if (trigger != null) {
                    // Dropping first clears any copy of the trigger left from before; the trigger
                    // then exists only while the items below are written and is dropped again
                    // after the loop.
                    dao.executeRawNoArgs(trigger.getTriggerDrop());
                    dao.executeRawNoArgs(trigger.getTriggerCreate());
                }

                for (T featured : items) {
                    dao.createOrUpdate(featured);
                }

                if (trigger != null) {
                    dao.executeRawNoArgs(trigger.getTriggerDrop());
                }

                // If any statement above throws, this commit is skipped, the savepoint is rolled
                // back and the exception is passed on; the connection is still released in finally.
                singleConnection.commit(savedDataBaseState);
            } catch (SQLException e) {
                if (savedDataBaseState != null) {
                    singleConnection.rollback(savedDataBaseState);
                }
                throw e;
            } finally {
                dao.endThreadConnection(singleConnection);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Runs a single column = value filter and returns every match, or an empty list when building
     * or running the query throws.
     */
    public List<T> queryEqual(String key, Object value) {
        assertNotOnUiThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(key, value);

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            res = dao.query(preparedQuery);

        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Count the equal and not equal query (both joined by an AND)
     *
     * @return the amount of matching entities, or -1 on failure
     */
    public long countQuery(HashMap<String, Object> equalColumns, HashMap<String, Object> notEqualColumns) {
        assertNotOnUiThread();

        long count = -1;
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            // The WHERE is started only when some condition exists; with both maps null or empty,
            // every row is counted.
            if ((equalColumns != null && !equalColumns.isEmpty()) || (notEqualColumns != null && !notEqualColumns.isEmpty())) {
                Where<T, V> where = queryBuilder.where();

                if (equalColumns != null && !equalColumns.isEmpty()) {
                    Iterator<String> iterator = equalColumns.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        where.eq(key, equalColumns.get(key));
                        // Emits AND after each equal clause except the last, unless not-equal
                        // clauses follow; for example equal {a:1} and notEqual {b:2} give a = 1
                        // AND b <> 2.
                        if (iterator.hasNext() || (notEqualColumns != null && !notEqualColumns.isEmpty()))
                            where.and();
                    }
                }

                if (notEqualColumns != null && !notEqualColumns.isEmpty()) {
                    Iterator<String> iterator2 = notEqualColumns.keySet().iterator();
                    while (iterator2.hasNext()) {
                        String key = iterator2.next();
                        where.ne(key, notEqualColumns.get(key));
                        if (iterator2.hasNext()) {
                            where.and();
                        }
                    }
                }

            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            count = dao.countOf(preparedQuery);

        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Equal-only variant; ordering and limit behave as in the full query below.
     */
    public List<T> query(HashMap<String, Object> equalColumns, String orderByColumn, boolean ascending, Long limit) {
        assertNotOnUiThread();
        return query(equalColumns, null, orderByColumn, ascending, limit);
    }

    /**
     * Query the DB, with an equal and not equal query (both joined by an AND)
     *
     * @return the list of matching entities
     */
    public List<T> query(HashMap<String, Object> equalColumns, HashMap<String, Object> notEqualColumns, String orderByColumn, boolean ascending, Long limit) {
        assertNotOnUiThread();

        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();

            if ((equalColumns != null && !equalColumns.isEmpty()) || (notEqualColumns != null && !notEqualColumns.isEmpty())) {
                Where<T, V> where = queryBuilder.where();

                if (equalColumns != null && !equalColumns.isEmpty()) {
                    Iterator<String> iterator = equalColumns.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        where.eq(key, equalColumns.get(key));
                        if (iterator.hasNext() || (notEqualColumns != null && !notEqualColumns.isEmpty()))
                            where.and();
                    }
                }

                if (notEqualColumns != null && !notEqualColumns.isEmpty()) {
                    Iterator<String> iterator2 = notEqualColumns.keySet().iterator();
                    while (iterator2.hasNext()) {
                        String key = iterator2.next();
                        where.ne(key, notEqualColumns.get(key));
                        if (iterator2.hasNext()) {
                            where.and();
                        }
                    }
                }

            }

            if (orderByColumn != null) {
                queryBuilder.orderBy(orderByColumn, ascending);
            }

            // A null, zero or negative limit leaves the result unbounded.
            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            // Any exception leaves res as the empty list created above, so errors and "no matches"
            // look the same to callers.
            res = dao.query(preparedQuery);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Wraps the single sort column and direction in a one-entry map so the batching and re-sorting
     * path is shared with the map-based overload.
     */
    public List<T> query(String tag, List<Object> tags, String sortId, boolean ascending, Long limit) {
        assertNotOnUiThread();
        HashMap<String, Boolean> sorting = new HashMap<String, Boolean>();
        sorting.put(sortId, ascending);

        List<T> res = new ArrayList<T>();
        List<Object> tagBundle = new ArrayList<Object>();
        for (int i = 0; i < tags.size(); i++) {
            Object object = tags.get(i);
            tagBundle.add(object);

            // Values are queried in batches of about 25
            if ((i != 0 && i % 25 == 0) || i == tags.size() - 1) {
                res.addAll(queryBatch(tag, tagBundle, sorting, limit));
                tagBundle = new ArrayList<Object>();
            }
        }

        return sortAndLimit(res, sorting, limit);
    }

    /**
     * Same batching as above, with several sort columns, each mapped to true for ascending.
     */
    public List<T> query(String tag, List<Object> tags, HashMap<String, Boolean> sortKeys, Long limit) {
        assertNotOnUiThread();

        List<T> res = new ArrayList<T>();
        List<Object> tagBundle = new ArrayList<Object>();
        for (int i = 0; i < tags.size(); i++) {
            Object object = tags.get(i);
            tagBundle.add(object);

            // Values are queried in batches of about 25
            if ((i != 0 && i % 25 == 0) || i == tags.size() - 1) {
                res.addAll(queryBatch(tag, tagBundle, sortKeys, limit));
                tagBundle = new ArrayList<Object>();
            }
        }

        return sortAndLimit(res, sortKeys, limit);
    }

    /**
     * Each batch is sorted and limited on its own, so the rows of all the batches are ordered
     * again by the same columns, with their stored values as the database compares them (nulls
     * first when ascending), and cut to the limit.
     */
    private List<T> sortAndLimit(List<T> res, final HashMap<String, Boolean> sortKeys, Long limit) {
        if (sortKeys != null) {
            // Column names are resolved through the table metadata so the comparator reads the
            // same field values that ORMLite stores in those columns.
            final TableInfo<T, V> tableInfo = ((BaseDaoImpl<T, V>) dao).getTableInfo();
            Collections.sort(res, new Comparator<T>() {
                @Override
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public int compare(T first, T second) {
                    for (String sortKey : sortKeys.keySet()) {
                        try {
                            FieldType fieldType = tableInfo.getFieldTypeByColumnName(sortKey);
                            Comparable value1 = (Comparable) fieldType.extractJavaFieldToSqlArgValue(first);
                            Comparable value2 = (Comparable) fieldType.extractJavaFieldToSqlArgValue(second);
                            int order = value1 == null ? (value2 == null ? 0 : -1) : (value2 == null ? 1 : value1.compareTo(value2));
                            if (order != 0) {
                                // The first column whose values differ decides the order; a false
                                // flag flips the sign to give descending order.
                                return sortKeys.get(sortKey) ? order : -order;
                            }
                        } catch (SQLException e) {
                            // A failed field read is rethrown unchecked, so it escapes
                            // Collections.sort and the tag query methods, which do not catch it.
                            throw new RuntimeException(e);
                        }
                    }
                    return 0;
                }
            });
        }

        // Example: a limit of 10 with three batches of 10 rows each gives 30 merged rows, which
        // are sorted and then cut to the first 10.
        if (limit != null && limit > 0 && res.size() > limit) {
            res = new ArrayList<T>(res.subList(0, limit.intValue()));
        }

        return res;
    }

    /**
     * Matches rows whose tag column equals any of the given values, joined by OR, and applies the
     * caller's order and limit to this batch alone; the tags list is never empty when called from
     * the query methods above.
     */
    private List<T> queryBatch(String tag, List<Object> tags, HashMap<String, Boolean> sortKeys, Long limit) {
        assertNotOnUiThread();

        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            if (!tags.isEmpty()) {
                Where<T, V> where = queryBuilder.where();
                for (int i = 0; i < tags.size(); i++) {
                    Object tagID = tags.get(i);
                    where.eq(tag, tagID);
                    if (i < tags.size() - 1) {
                        where.or();
                    }
                }
            }

            if (sortKeys != null) {
                for (String sortKey : sortKeys.keySet()) {
                    queryBuilder.orderBy(sortKey, sortKeys.get(sortKey));
                }
            }

            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            res = dao.query(preparedQuery);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * BETWEEN includes both bounds, so rows equal to value1 or value2 also match; errors give an
     * empty list.
     */
    public List<T> queryBetween(String tag, Object value1, Object value2, String sortId, boolean ascending, Long limit) {
        assertNotOnUiThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            Where<T, V> where = queryBuilder.where();
            where.between(tag, value1, value2);

            if (sortId != null) {
                queryBuilder.orderBy(sortId, ascending);
            }

            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            res = dao.query(preparedQuery);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Unfiltered query of every row; returns an empty list on failure.
     */
    public List<T> fetchAll() {
        assertNotOnUiThread();
        List<T> res = new ArrayList<T>();

        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            res = dao.query(preparedQuery);

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Sets each column in keyValue on the rows selected by where. Neither map may be null, since
     * the NullPointerException would not be caught here. Returns the updated row count, or -1 on
     * SQLException.
     */
    public int updateAll(HashMap<String, Object> keyValue, HashMap<String, Object> where) {
        assertNotOnUiThread();

        int count = -1;
        try {
            UpdateBuilder<T, V> updateBuilder = dao.updateBuilder();
            if (!keyValue.isEmpty()) {
                for (String key : keyValue.keySet()) {
                    updateBuilder.updateColumnValue(key, keyValue.get(key));
                }
            }

            // An empty where map adds no filter, so every row is updated.
            if (!where.isEmpty()) {
                Where<T, V> whereStatement = updateBuilder.where();
                Iterator<String> iterator = where.keySet().iterator();
                while (iterator.hasNext()) {
                    String column = iterator.next();
                    // Conditions are joined with OR, so a row matching any single column/value
                    // pair is updated; for example {a:1, b:2} gives a = 1 OR b = 2.
                    whereStatement.eq(column, where.get(column));
                    if (iterator.hasNext()) {
                        whereStatement.or();
                    }
                }
            }

            count = updateBuilder.update();

        } catch (SQLException e) {
        }

        return count;

    }

    /**
     * Matches with LIKE, so % and _ in value act as wildcards; returns the deleted row count, or
     * -1 on any exception.
     */
    public int delete(String conlumn, Object value) {
        assertNotOnUiThread();

        int rowsDeleted = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            Where<T, V> where = deleteBuilder.where();
            where.like(conlumn, value);
            rowsDeleted = dao.delete(deleteBuilder.prepare());
        } catch (Exception e) {
        }

        return rowsDeleted;
    }

    public int delete(String likeField, List<Object> likeValues, String neField, List<Object> neValues) {
        assertNotOnUiThread();

        int rowsDeleted = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();

            if (!TextUtils.isEmpty(likeField) || !TextUtils.isEmpty(neField)) {
                Where<T, V> where = deleteBuilder.where();

                if (!TextUtils.isEmpty(likeField) && likeValues != null && !likeValues.isEmpty()) {
                    Iterator<Object> iterator = likeValues.iterator();
                    while (iterator.hasNext()) {
                        Object value = iterator.next();
                        // Values containing % are matched as LIKE patterns, others by plain
                        // equality; all of them are joined by OR.
                        if (String.valueOf(value).contains("%")) {
                            where.like(likeField, value);
                        } else {
                            where.eq(likeField, value);
                        }

                        if (iterator.hasNext()) {
                            where.or();
                        }
                    }
                }

                // Excluded values are joined by AND, so rows holding any of them are kept.
                if (!TextUtils.isEmpty(neField) && neValues != null && !neValues.isEmpty()) {
                    Iterator<Object> iterator = neValues.iterator();
                    while (iterator.hasNext()) {
                        where.ne(neField, iterator.next());
                        if (iterator.hasNext()) {
                            where.and();
                        }
                    }
                }

                // When both lists are in use, the OR group and the AND group are combined with
                // AND, for example (f LIKE 'x%' OR f = 'y') AND g <> 1 AND g <> 2.
                if (!TextUtils.isEmpty(likeField) && likeValues != null && !likeValues.isEmpty() && !TextUtils.isEmpty(neField) && neValues != null && !neValues.isEmpty()) {
                    where.and(where, where);
                }
            }

            rowsDeleted = dao.delete(deleteBuilder.prepare());
        } catch (Exception ignored) {
        }

        return rowsDeleted;
    }
    
    /**
     * Appends % so LIKE matches every value that starts with value; for example "ab" deletes rows
     * whose column is "ab", "abc" and so on. Wildcards already in value still apply.
     */
    public int deleteBeginWith(String conlumn, String value) {
        assertNotOnUiThread();
        return delete(conlumn, value + "%");
    }

    /**
     * Prepares one DELETE with a SelectArg placeholder for column = ?, so the statement is built
     * once and reused for each value; returns null if preparing fails.
     */
    public SuperDao<T, V>.Deleter buildDeleter(String conlumn) {
        assertNotOnUiThread();

        SuperDao<T, V>.Deleter deleter = null;
        try {
            deleter = new Deleter();

            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            deleter.selectArg = new SelectArg();
            Where<T, V> where = deleteBuilder.where();
            where.eq(conlumn, deleter.selectArg);

            deleter.preparedDelete = deleteBuilder.prepare();
        } catch (Exception e) {
            deleter = null;
        }

        return deleter;
    }

    /**
     * Use it by calling buildDeleter, then delete for each key, then commit; values are only
     * queued until commit runs.
     */
    public class Deleter {
        PreparedDelete<T> preparedDelete;
        SelectArg selectArg;
        /**
         * Values queued by delete, kept in call order.
         */
        List<V> pendingValues;

        public Deleter() {
            pendingValues = new ArrayList<V>();
        }

        public void delete(V value) {
            pendingValues.add(value);
        }

        public void commit() throws Exception {
            // callBatchTasks runs every queued deletion as one batch; for each value the shared
            // SelectArg is rebound before the prepared delete runs, so the values are handled one
            // at a time in queue order.
            dao.callBatchTasks(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    for (V value : pendingValues) {
                        selectArg.setValue(value);
                        dao.delete(preparedDelete);
                    }

                    return null;
                }
            });
        }

    }
    
    /**
     * Runs a statement without arguments and returns ORMLite's row count; 0 is returned both for
     * statements that change nothing and when the statement throws.
     */
    public int execRaw(String sqlQuery) {
        assertNotOnUiThread();
        int res = 0;
        
        try {
            res = dao.executeRawNoArgs(sqlQuery);
        } catch (SQLException e) {
        } 
        
        return res;
    }

    private static void assertNotOnUiThread() {
        if (Thread.currentThread().getName().contentEquals("main")) {
            new RuntimeException("DataBase request on UI Thread !");
        }
    }
}
