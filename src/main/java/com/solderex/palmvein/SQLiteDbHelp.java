/*
 * Opens or creates the local SQLite database with one palm_index table, where each row holds an
 * auto-assigned id, a unique required token and two binary template columns.
 */
package com.solderex.palmvein;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDbHelp extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "palm_index.db";
    public static final String TABLE_NAME = "palm_index";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public SQLiteDbHelp(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Inserting a row with a duplicate or null palmToken breaks the constraint, so the insert
        // fails.
        db.execSQL("CREATE TABLE "+TABLE_NAME +" (\"palmId\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                "\"indexTmpl\" BLOB,"+
                "\"palmToken\" VARCHAR(128) UNIQUE NOT NULL,"+
                "\"palmTmpl\" BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop every stored row instead of migrating it, so raising DATABASE_VERSION
        // empties the table.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

}
