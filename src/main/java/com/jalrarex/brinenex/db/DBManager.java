package com.jalrarex.brinenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrarex.brinenex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

    private final int BUFFER_SIZE = 400000;

    private SQLiteDatabase database;
    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void openDatabase() {
        this.database = openDatabase(DBConstants.DATABASE_NAME, DBConstants.DATABASE_VERSION);
    }

    /**
     * Copies the bundled database over the file on every call, so local changes to it do not
     * survive a reopen.
     */
    private SQLiteDatabase openDatabase(String dbName, int version) {
        File dbFile = context.getDatabasePath(dbName);
        // The databases directory may not exist yet, and FileOutputStream does not create parent
        // directories.
        if (!dbFile.exists() && !dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        copyDataBase(dbFile.getAbsolutePath());
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
        // Stamps DATABASE_VERSION so that an open helper at the same version finds no upgrade to
        // run on the copied file.
        database.setVersion(version);
        DBInit.generateUUID();
        return database;
    }

    public void closeDatabase() {
        this.database.close();
    }

    private void copyDataBase(String path) {
        try {
            InputStream is = context.getResources().openRawResource(R.raw.brinenex);
            FileOutputStream fos = new FileOutputStream(path);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
