/*
 * File name and schema version; version 11 matches SQLiteHelperOrm's last upgrade step.
 */
package com.jalrarex.brinenex.db;

public class DBConstants {

    public static final String DATABASE_NAME = "brinenex.db";

    public static final int DATABASE_VERSION = 11;

}
