/*
 * SQLiteOpenHelper for the event buffer table easpro_android, which has an autoincrement id,
 * event_state defaulting to 0, and text columns event_key and event_values.
 */
package com.zenratra.sdk.dataacqu.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class EventDataDBHelper extends SQLiteOpenHelper {

    public EventDataDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public EventDataDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * This constructor can be used only on API level 28 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public EventDataDBHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table easpro_android(id integer primary key autoincrement,event_state int default 0, event_key text , event_values text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Only a 2-to-3 upgrade changes the table; any other version pair, such as 1 to 3, leaves
        // it as it is.
        if(i == 2 && i1 == 3){
            sqLiteDatabase.execSQL("ALTER TABLE easpro_android ADD event_state int default 0");
        }
    }
}
