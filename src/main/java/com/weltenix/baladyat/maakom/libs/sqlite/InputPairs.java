/*
 * Collects column/value pairs for SqLite insert and update in two parallel lists. addParams
 * appends to both, which keeps them aligned, and the getters return the lists themselves.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

import java.util.ArrayList;

public class InputPairs {
    private ArrayList<String> columnsNames=new ArrayList<>();
    private ArrayList<String> columnsValues=new ArrayList<>();

    public  void addParams(String columnName,String columnValue){
        columnsNames.add(columnName);
        columnsValues.add(columnValue);
    }
    public  ArrayList<String> getColumnsNames(){
        return columnsNames;
    }
    public  ArrayList<String> getColumnsValues(){
        return columnsValues;
    }
}
