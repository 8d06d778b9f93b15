/*
 * Mirrors the primary cache table but builds on LogTableBase, using the primary log name from
 * DatabaseConfig and reporting level 1 with index 3.
 */
package com.bytedance.log.core.storage.db.cache.table;

import android.content.Context;

import com.bytedance.log.core.storage.db.DatabaseConfig;
import com.bytedance.log.core.storage.db.options.TableOptions;

public class PrimaryLogTable extends LogTableBase {

    public PrimaryLogTable(Context context, TableOptions table) {
        super(context, table);
    }

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        // The columns are the same as in the primary cache table. Retry and encrypt start at 0
        // when an insert leaves them out, and AUTOINCREMENT keeps _id values from being reused.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DatabaseConfig.getInstance().getTables().getPrimaryLogName()).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE,value TEXT ,gen_time TEXT , retry INTEGER default 0 , encrypt INTEGER default 0)");
        return sb.toString();
    }

    @Override
    public String getTableName() {
        return DatabaseConfig.getInstance().getTables().getPrimaryLogName();
    }

    @Override
    public byte getLevel() {
        return 1;
    }

    @Override
    public byte getIndex() {
        return 3;
    }
}
