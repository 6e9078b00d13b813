/*
 * Holds the last select's results in static lists. colsNames gives each column's position, and
 * resultsArrayList gives each column's values, so a lookup by name finds the index and then the
 * column.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

import java.util.ArrayList;

public class GetData {
    public static ArrayList<Results> resultsArrayList=new ArrayList<>();
    public static ArrayList<String> colsNames=new ArrayList<>();
    public static ArrayList<String> get(String colName){
        // An unknown name gives index -1, which makes the list lookup throw.
        return  get(colsNames.indexOf(colName));
    }
    public static ArrayList<String> get(int index){
      return resultsArrayList.get(index).getStringResults();
    }
}
