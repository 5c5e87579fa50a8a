/*
 * Opens the SQLite file for annotations and builds its schema from Table descriptions, each of
 * which gives a name, a column map and a create statement. onCreate runs the create SQL of each
 * listed table. onUpgrade drops every listed table and then calls onCreate, so stored rows do not
 * survive a version change. createTableSql turns a table's column map into that create statement.
 * Callback and Selection are small contracts that repositories use for results and for a where
 * clause with its arguments.
 */
package com.ralvavan.dp.annotations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnnotationDatabaseHelper extends SQLiteOpenHelper {

    private final static String NAME = "ralvavan_pdf_text_annotation.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, which empties
     * it.
     */
    private final static int VERSION = 14;
    List<Table> tables;

    public AnnotationDatabaseHelper(final Context context) {
        super(context, NAME, null, VERSION);
        tables = new ArrayList<Table>();
        tables.add(new AnnotationRepository.AnnotationTable());
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        for (Table table : tables) {
            database.execSQL(table.getCreateSql());
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        for (Table table : tables) {
            database.execSQL("drop table if exists " + table.getName());
        }
        onCreate(database);
    }

    public interface Callback<T> {

        public void onResult(final T result);
    }

    public interface Table {

        public String getName();

        public String getCreateSql();

        public Map<String, String> getColumns();
    }

    public interface Selection {
        public String getWhereClause();

        public String[] getWhereArgs();
    }


    /**
     * Create create table sql of a table.
     */
    public static String createTableSql(final Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(table.getName());
        builder.append(" ( ");
        // Columns are written in the map's iteration order, each as its name, a space, its type
        // and a trailing comma.
        for (Map.Entry<String, String> column : table.getColumns().entrySet()) {
            builder.append(column.getKey()).append(" ").append(column.getValue()).append(",");
        }

        // The deleteCharAt inside the condition itself removes the last character, which is the
        // comma after the final column. For table t with one column a of type text, the result is
        // "create table t ( a text );".
        if (builder.length() > 0 && builder.deleteCharAt(builder.length() - 1).equals(',')) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(" );");
        return builder.toString();
    }
}
