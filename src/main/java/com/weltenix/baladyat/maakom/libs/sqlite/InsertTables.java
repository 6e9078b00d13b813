/*
 * Builds CREATE TABLE IF NOT EXISTS statements from column definitions that are added one at a
 * time. Each addParams overload appends to four parallel lists at the same position, using empty
 * strings for an omitted type or properties. createTables groups the columns by table into the
 * static structureHashMap. For each table it then writes the statement into the static query and
 * constructs SqLite, whose constructor executes it. Tables are created in HashMap order, not in
 * the order they were added.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

    public class InsertTables extends Activity {
        private ArrayList<String> tablesArrayList=new ArrayList<>();
        /**
         * Maps each table name to its columns in the order added. It is static, so tables from
         * earlier createTables calls stay in it and are issued again.
         */
        public static HashMap<String,ArrayList<TableObjects>> structureHashMap=new HashMap<>();
        /**
         * Read by the SqLite constructor; each table's statement overwrites the previous one.
         */
        public static String query="";
        private ArrayList<String> columnsArrayList=new ArrayList<>();
        private ArrayList<String> typesArrayList=new ArrayList<>();
        private ArrayList<String> propertiesArrayList=new ArrayList<>();
        public  void addParams(String tableName,String columnName,String type){
            typesArrayList.add(type);
            tablesArrayList.add(tableName);
            columnsArrayList.add(columnName);
            propertiesArrayList.add("");
        }
        public  void addParams(String tableName,String columnName){
            tablesArrayList.add(tableName);
            columnsArrayList.add(columnName);
            propertiesArrayList.add("");
            typesArrayList.add("");
        }
        public  void addParams(String tableName,String columnName,String type,String properties){
            typesArrayList.add(type);
            propertiesArrayList.add(properties);
            tablesArrayList.add(tableName);
            columnsArrayList.add(columnName);

        }
        public void createTables(Context context){
            ArrayList<String> tables=new ArrayList<>();
            String tableName;
            // Visits every entry but builds a table's column list only the first time its name is
            // seen.
            for (String table : tablesArrayList) {
                int i=0;
                if(!tables.contains(table)){
                tables.add(table);
                    ArrayList<TableObjects> tableObjects=new ArrayList<>();
                    // i indexes the parallel column, type and property lists at the same position.
                    // For example, adding (a,x), (b,y), (a,z) gives table a the columns x and z,
                    // from positions 0 and 2.
                    for(String ta:tablesArrayList){
                    if(ta.equals(table))
                        tableObjects.add(new TableObjects(columnsArrayList.get(i),typesArrayList.get(i),propertiesArrayList.get(i)));
                        // Runs for every entry, matching or not, because the if covers only the
                        // add.
                        i++;
                }
                    structureHashMap.put(table,tableObjects);
                }
            }
            for (Map.Entry<String, ArrayList<TableObjects>> entry : structureHashMap.entrySet()) {
                tableName = entry.getKey();
                ArrayList<TableObjects> tableObjects = entry.getValue();
                String columnNameWithTypes="";
                int size=0;
                for(TableObjects tObjects:tableObjects){
                    // Each column becomes " name type properties" with single spaces, even when
                    // type or properties is empty.
                    columnNameWithTypes+=" "+tObjects.getName()+" "+tObjects.getType()+" "+tObjects.getProperties();
                    // A comma follows every column except the last.
                    if(size<tableObjects.size()-1)
                        columnNameWithTypes+=",";
                    size++;
                }
                // For example, id INTEGER PRIMARY KEY and name TEXT give "CREATE TABLE IF NOT
                // EXISTS users( id INTEGER PRIMARY KEY, name TEXT );".
                query = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + columnNameWithTypes + ");";
                // the SqLite constructor executes the static query
                new SqLite(context);
            }
        }

}
