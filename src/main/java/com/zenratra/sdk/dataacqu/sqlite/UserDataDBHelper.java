/*
 * SQLiteOpenHelper for the user-data table easpro_user_android; its schema and upgrade step match
 * the event helper, and DBManager opens it under a file name with no ".db" suffix.
 */
package com.zenratra.sdk.dataacqu.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class UserDataDBHelper extends SQLiteOpenHelper {
    public UserDataDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public UserDataDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * This constructor can be used only on API level 28 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public UserDataDBHelper(@Nullable Context context, @Nullable String name, int version, @NonNull SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table easpro_user_android(id integer primary key autoincrement,event_state int default 0, event_key text , event_values text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The event_state column is added only when upgrading from 2 to 3, with default 0, so
        // existing rows become pending; other version pairs change nothing.
        if(i == 2 && i1 == 3){
            sqLiteDatabase.execSQL("ALTER TABLE easpro_user_android ADD event_state int default 0");
        }
    }
}
