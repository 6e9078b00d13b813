/*
 * Column constraint keywords, passed as the properties argument to InsertTables.addParams.
 */
package com.weltenix.baladyat.maakom.libs.sqlite;

public interface Properties {
     String NOT_NULL="NOT NULL";
     String PRIMARY_KEY="PRIMARY KEY";
     String UNIQUE="UNIQUE";
}
