/*
 * Holds one selected column: its position, its name and every row's value as a string. SqLite
 * builds it and GetData reads it.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

import java.util.ArrayList;

public class Results {
    int index;
    String colName;
    ArrayList<String> stringResults;
    public Results(int index, String colName,ArrayList<String> stringResults){
        this.index=index;
        this.colName=colName;
        this.stringResults=stringResults;
    }
    public ArrayList<String> getStringResults(){
        return stringResults;
    }
}
