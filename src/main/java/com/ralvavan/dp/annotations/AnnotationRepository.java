/*
 * Stores and reads annotation rows in the annotations table through AnnotationDatabaseHelper. The
 * given ISqlMapper turns cursor rows into objects of type A and turns objects into ContentValues.
 * The helper and the table description are static, so building another repository replaces them
 * for every instance. query, getAll and findOneById read the same column list, taken from
 * AnnotationTable. save replaces any row with the same id, and delete removes rows by the id the
 * mapper reports.
 */
package com.ralvavan.dp.annotations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnnotationRepository<A> implements IRepository {


    /**
     * Set by each constructor call, so every instance uses the helper that was passed in last.
     */
    private static AnnotationDatabaseHelper database;
    private static AnnotationTable table;

    public ISqlMapper<A> mapper;


    public AnnotationRepository(final AnnotationDatabaseHelper databaseHelper, ISqlMapper<A> mapper) {
        database = databaseHelper;
        table = new AnnotationTable();
        this.mapper = mapper;

    }

    @Override
    public List find(final Object selection) {
        // Throws ClassCastException unless the argument is an AnnotationDatabaseHelper.Selection.
        return query((AnnotationDatabaseHelper.Selection) selection);
    }

    /**
     * Asks for every column of AnnotationTable, maps each row with the mapper in cursor order,
     * then closes the cursor. An empty result gives an empty list; null comes back only when the
     * query returns no cursor.
     */
    public List<A> query(AnnotationDatabaseHelper.Selection selection) {
        List<A> ret = null;
        String[] cols = new String[table.columns.keySet().size()];
        table.columns.keySet().toArray(cols);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.query("annotations", cols, selection.getWhereClause(), selection.getWhereArgs(), null, null, null);

        if (c != null) {
            ret = new ArrayList<A>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                A ann = mapper.convert(c);
                ret.add(ann);
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }

    /**
     * Works like query but with no where clause, so it returns every stored annotation.
     */
    @Override
    public List<A> getAll() {
        List<A> ret = null;
        String[] cols = new String[table.columns.keySet().size()];
        table.columns.keySet().toArray(cols);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.query("annotations", cols, null, null, null, null, null);

        if (c != null) {
            ret = new ArrayList<A>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                A ann = mapper.convert(c);
                ret.add(ann);
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }


    @Override
    public boolean save(final Object object) {
        if (object != null) {

            // Any exception from the cast, the mapper or the insert ends in false.
            try {
                ContentValues values = mapper.createSaveValues((A) object);
                // The primary key on id makes CONFLICT_REPLACE replace an existing row with the
                // same id. insertWithOnConflict returns -1 on failure, so any non-negative row id
                // counts as saved.
                if (database.getWritableDatabase().insertWithOnConflict("annotations", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    return true;
                }
            } catch (Exception ignored) {
            }

        }
        return false;
    }

    @Override
    public boolean delete(Object object) {
        // True only when at least one row with the mapper's id was removed. A null object or an
        // unknown id gives false.
        if (object != null && database.getWritableDatabase().delete("annotations", "id= ?", new String[]{mapper.getId((A) object)}) > 0) {
            return true;
        }
        return false;
    }


    @Override
    public A findOneById(final String id) {

        List<A> ret = query(new AnnotationDatabaseHelper.Selection() {
            @Override
            public String getWhereClause() {
                return "id= ?";
            }

            @Override
            public String[] getWhereArgs() {
                return new String[]{id};
            }
        });

        // id is the primary key, so at most one row can match; zero rows give null.
        if (ret != null && ret.size() == 1) {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Each style carries a fixed integer: 0, 1 and 2 in declaration order.
     */
    public static enum AnnotationStyle {
        HIGHLIGHT(0),
        UNDERLINE(1),
        CROSS_OUT(2);

        public int value;

        AnnotationStyle(final int value) {
            this.value = value;
        }
    }

    public static final class AnnotationTable implements AnnotationDatabaseHelper.Table {

        Map<String, String> columns;


        public AnnotationTable() {
            // This is a HashMap, so the column order in the create statement and in queries
            // follows its iteration order, not the order of these puts.
            columns = new HashMap<String, String>();
            this.columns.put("id", "text primary key");
            this.columns.put("start_x", "real not null");
            this.columns.put("start_y", "real not null");
            this.columns.put("end_x", "real not null");
            this.columns.put("end_y", "real not null");
            this.columns.put("excerpt", "text");
            this.columns.put("pdf_path", "text");
            this.columns.put("color", "integer");
            this.columns.put("creation_date", "integer");
            this.columns.put("modification_date", "integer");
            this.columns.put("selection_mode", "integer");
            this.columns.put("user_id", "text");
            this.columns.put("ref_id", "text");

        }

        @Override
        public String getName() {
            return "annotations";
        }

        @Override
        public String getCreateSql() {
            return AnnotationDatabaseHelper.createTableSql(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

    }


}
