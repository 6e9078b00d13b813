/*
 * Wraps the database named by databaseName. The constructor opens it and executes
 * InsertTables.query, so that field must hold a valid statement whenever an SqLite is built,
 * including one built only to read or write. insert and update turn InputPairs into ContentValues.
 * The select overloads run a query and pass the cursor to get, which stores the result column by
 * column in GetData's static lists, replacing the previous select's result. Each method opens and
 * closes the database itself.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SqLite extends SQLiteOpenHelper {
    /**
     * Static and read at construction, so a later change affects only new instances.
     */
    public static String databaseName="test";
    public static int databaseVersion=1;
    public  ArrayList<Results> resultsArrayList=new ArrayList<>();
    public SqLite(Context context) {
        super(context, databaseName, null, databaseVersion);
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.execSQL(InsertTables.query);
        sqLiteDatabase.close();
    }
    /**
     * Values pair with column names by position, so a values list shorter than the names list
     * throws IndexOutOfBoundsException. The ? placeholders in whereClause are filled from
     * whereArgs.
     */
    public void update(String tableName, InputPairs inputPairs, String whereClause, String[] whereArgs) {
      SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int index = 0;

        for (String column : inputPairs.getColumnsNames()) {
            values.put(column, inputPairs.getColumnsValues().get(index));
           index++;
        }
        sqLiteDatabase.update(tableName,values,whereClause,whereArgs);
        sqLiteDatabase.close();
    }
    /**
     * With no where clause, every row in the table is deleted.
     */
    public void delete(String tableName) {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(tableName,null,null);
        sqLiteDatabase.close();
    }
    public void delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(tableName,whereClause,whereArgs);
        sqLiteDatabase.close();
    }
    /**
     * Any exception is caught and dropped. A failed row that returns -1 from insert is also
     * ignored.
     */
    public void insert(String tableName, InputPairs inputPairs) {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int index = 0;

        for (String column : inputPairs.getColumnsNames()) {
            values.put(column, inputPairs.getColumnsValues().get(index));
            index++;
        }
        try {
            sqLiteDatabase.insert(tableName, null, values);
            sqLiteDatabase.close();
        }catch (Exception ex){
            ex.getMessage();
        }
    }
    /**
     * Arguments go straight to SQLiteDatabase.query, where null means no such clause; the shorter
     * overloads pass null for the parts they omit.
     */
    public void select(String tableName, ArrayList<String> columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query(tableName,columns.toArray(new String[columns.size()]),selection,selectionArgs,groupBy,having,orderBy,limit);
        get(cursor);
        sqLiteDatabase.close();
    }
    public void select(String tableName, ArrayList<String> columns, String selection, String[] selectionArgs){
        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query(tableName,columns.toArray(new String[columns.size()]),selection,selectionArgs,null,null,null,null);
        get(cursor);
        sqLiteDatabase.close();
    }

    public void select(String tableName, ArrayList<String> columns){
        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query(tableName,columns.toArray(new String[columns.size()]),null,null,null,null,null,null);
        get(cursor);
        sqLiteDatabase.close();
    }
    /**
     * A null column array selects every column.
     */
    public void select(String tableName){
        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.query(tableName,null,null,null,null,null,null,null);

     get(cursor);
        sqLiteDatabase.close();
    }
    /**
     * Builds one list per column: for each column it walks every row from the first, then rewinds
     * for the next column. For example, 3 rows by 2 columns gives two Results of 3 values each,
     * and colsNames becomes ["id", "name"].
     */
    private void get(Cursor cursor){
        if (cursor != null) {
            // Each select starts both lists afresh, so GetData holds this select's columns only.
            GetData.colsNames.clear();
            resultsArrayList = new ArrayList<>();
            // On an empty cursor the do-while still runs once. getString then throws and the empty
            // catch skips it, so each column gets an empty list.
            cursor.moveToFirst();
            int colIndex = 0;
            while (colIndex < cursor.getColumnCount()) {
                //add all column records to array list;
                ArrayList<String> charSequences = new ArrayList<>();
                do {
                    try {
                        charSequences.add(cursor.getString(colIndex));
                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
                GetData.colsNames.add(cursor.getColumnName(colIndex));
                resultsArrayList.add(new Results(colIndex, cursor.getColumnName(colIndex),charSequences));
                cursor.moveToFirst();

                colIndex++;
            }
            // colsNames was filled in place, while the results list is swapped in whole here.
            GetData.resultsArrayList = resultsArrayList;
            cursor.close();
        }
    }
    /**
     * Tables come from the constructor's query instead, and a version change runs nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
