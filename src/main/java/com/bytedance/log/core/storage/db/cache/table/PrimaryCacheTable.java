/*
 * Binds a cache table to the primary cache name held in the shared DatabaseConfig and supplies the
 * SQL that creates it.
 */
package com.bytedance.log.core.storage.db.cache.table;

import android.content.Context;

import com.bytedance.log.core.storage.db.DatabaseConfig;
import com.bytedance.log.core.storage.db.options.TableOptions;

public class PrimaryCacheTable extends CacheTableBase {

    public PrimaryCacheTable(Context context, TableOptions table) {
        super(context, table);
    }

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        // The name is read from the config on each call, so it matches getTableName; IF NOT EXISTS
        // makes repeat calls harmless, and UNIQUE on id allows at most one row per id.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(DatabaseConfig.getInstance().getTables().getPrimaryCacheName()).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE,value TEXT ,gen_time TEXT , retry INTEGER default 0 , encrypt INTEGER default 0)");
        return sb.toString();
    }

    @Override
    public String getTableName() {
        return DatabaseConfig.getInstance().getTables().getPrimaryCacheName();
    }

    @Override
    public byte getLevel() {
        return 1;
    }

    @Override
    public byte getIndex() {
        return 0;
    }

}
