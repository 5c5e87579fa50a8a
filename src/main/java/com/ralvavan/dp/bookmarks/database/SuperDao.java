/*
 * Wraps an ORMLite Dao for one entity type and turns its exceptions into fallback return values,
 * so callers never catch anything. The write methods pass straight through to the Dao. The query
 * helpers build a QueryBuilder from field-name conditions, optional ordering and an optional
 * limit, then prepare and run it. When a call throws, list queries return an empty list, counts
 * return 0, and single-item or raw lookups return null. Callers must therefore read those values
 * as possible signs of failure as well as of no result.
 */
package com.ralvavan.dp.bookmarks.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SuperDao<T, V>
{
    /**
     * Set only by the constructor, and left null if createDao throws.
     */
    private Dao<T, V> dao;

    public SuperDao(ConnectionSource connectionSource, Class<T> tClass)
    {
        try
        {
            dao = DaoManager.createDao(connectionSource, tClass);
        }
        catch (SQLException e)
        {

        }
    }

    public ForeignCollection<?> getEmptyForeignCollection(String collectionFieldName)
    {
        ForeignCollection<?> emptyForeignCollection = null;
        try
        {
            emptyForeignCollection = dao.getEmptyForeignCollection(collectionFieldName);
        }
        catch (SQLException e)
        {

        }
        return emptyForeignCollection;
    }

    public void create(T item)
    {
        try
        {
            dao.create(item);
        }
        catch (SQLException e)
        {

        }
    }

    public void createOrUpdate(T item)
    {
        try
        {
            dao.createOrUpdate(item);
        }
        catch (SQLException e)
        {

        }
    }

    public void update(T item)
    {
        try
        {
            dao.update(item);
        }
        catch (SQLException e)
        {

        }
    }

    public void refresh(T item)
    {
        try
        {
            dao.refresh(item);
        }
        catch (SQLException e)
        {

        }
    }

    public void delete(T item)
    {
        try
        {
            dao.delete(item);
        }
        catch (SQLException e)
        {

        }
    }

    /**
     * Returns the rows whose fieldName column equals value; for example, ("id", 5) builds WHERE id
     * = 5. Returns an empty list when nothing matches or the query throws.
     */
    public List<T> queryEqual(String fieldName, Object value)
    {
        List<T> results = new ArrayList<T>();
        try
        {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(fieldName, value);
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            results = dao.query(preparedQuery);
        }
        catch (Exception e)
        {
        }
        return results;
    }

    public long countQuery(HashMap<String, String> conditions)
    {
        long results = 0;
        try
        {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            // all conditions are combined with AND on a single where clause
            Where<T, V> where = null;
            for (String fieldName : conditions.keySet())
            {
                // The first pair opens the where clause and each later pair is joined with and().
                // For example, {a=1, b=2} yields a = 1 AND b = 2; HashMap iteration order only
                // changes the order of the terms. An empty map builds no where clause.
                if (where == null)
                {
                    where = queryBuilder.where();
                }
                else
                {
                    where.and();
                }
                where.eq(fieldName, conditions.get(fieldName));
            }
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            results = dao.countOf(preparedQuery);
        }
        catch (Exception e)
        {
        }
        return results;
    }

    /**
     * Runs a hand-written SQL string whose '?' placeholders are bound from arguments, returning
     * each row as String[]. Returns null if the query throws, and the caller is responsible for
     * closing the returned results.
     */
    public GenericRawResults<String[]> queryRaw(String query, String... arguments)
    {
        GenericRawResults<String[]> results = null;
        try
        {
            results = dao.queryRaw(query, arguments);
        }
        catch (Exception e)
        {
        }
        return results;
    }

    /**
     * Same as above, but each column is converted using the DataType at the same position in
     * dataTypes.
     */
    public GenericRawResults<Object[]> queryRaw(String query, DataType[] dataTypes, String... arguments)
    {
        GenericRawResults<Object[]> results = null;
        try
        {
            results = dao.queryRaw(query, dataTypes, arguments);
        }
        catch (Exception e)
        {
        }
        return results;
    }

    public GenericRawResults<T> queryRaw(String query, RawRowMapper<T> mapper, String... arguments)
    {
        GenericRawResults<T> results = null;
        try
        {
            results = dao.queryRaw(query, mapper, arguments);
        }
        catch (Exception e)
        {
        }
        return results;
    }

    /**
     * Builds the query in three optional steps: equality terms from conditions joined with AND,
     * ordering on orderBy when it is non-null, and a row limit. A null conditions map throws
     * inside the try, so the method returns an empty list.
     */
    public List<T> query(HashMap<String, Object> conditions, String orderBy, boolean isDESC, Long limit)
    {
        List<T> results = new ArrayList<T>();
        try
        {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            if (!conditions.isEmpty())
            {
                Where<T, V> where = queryBuilder.where();
                for (Iterator<String> iterator = conditions.keySet().iterator(); iterator.hasNext(); )
                {
                    String fieldName = iterator.next();
                    where.eq(fieldName, conditions.get(fieldName));
                    // and() is added only between terms, so a single condition produces a lone eq
                    // with no trailing AND.
                    if (iterator.hasNext())
                    {
                        where.and();
                    }
                }
            }

            if (orderBy != null)
            {
                queryBuilder.orderBy(orderBy, isDESC);
            }

            // A null, zero or negative limit leaves the query unlimited. This is how the -1L
            // passed by the short overload means no limit.
            if (limit != null && limit > 0)
            {
                queryBuilder.limit(limit);
            }
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            results = dao.query(preparedQuery);

        }
        catch (Exception e)
        {
        }

        return results;
    }

    public List<T> query(HashMap<String, Object> conditions)
    {
        return query(conditions, null, false, -1L);
    }

    /**
     * Matches rows whose fieldName lies between minValue and maxValue, both ends included; for
     * example, 10 and 20 match 10, 15 and 20. Ordering and limit follow the same rules as query.
     */
    public List<T> queryBetween(String fieldName, Object minValue, Object maxValue, String orderBy, boolean isDESC, Long limit)
    {
        List<T> results = new ArrayList<T>();

        try
        {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();

            queryBuilder.where().between(fieldName, minValue, maxValue);

            if (orderBy != null)
            {
                queryBuilder.orderBy(orderBy, isDESC);
            }

            if (limit != null && limit > 0)
            {
                queryBuilder.limit(limit);
            }
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            results = dao.query(preparedQuery);

        }
        catch (Exception e)
        {
        }
        return results;
    }

    /**
     * Looks up one row by primary key. Returns null when no row has that id or the lookup throws.
     */
    public T getItemWithId(V id)
    {
        T result = null;
        try
        {
            result = dao.queryForId(id);
        }
        catch (SQLException e)
        {
        }
        return result;
    }

    public List<T> fetchAll()
    {
        List<T> results = new ArrayList<T>();
        try
        {
            results = dao.queryForAll();
        }
        catch (Exception e)
        {
        }
        return results;
    }
}
