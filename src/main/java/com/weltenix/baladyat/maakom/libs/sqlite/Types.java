/*
 * SQLite type names, passed as the type argument to InsertTables.addParams; the fields are static
 * but not final.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

public class Types {
     public static String INTEGER="INTEGER";
     public static String REAL="REAL";
     public static String TEXT="TEXT";
    public static String NUMERIC="NUMERIC";
    public static String NONE="NONE";
}
