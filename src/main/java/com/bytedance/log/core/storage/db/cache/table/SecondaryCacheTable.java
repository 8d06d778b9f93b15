/*
 * Cache table under the secondary cache name from DatabaseConfig, reporting level 2 and index 3 to
 * CacheTableBase; unlike the primary tables, it defines no creation SQL.
 */
package com.bytedance.log.core.storage.db.cache.table;

import android.content.Context;

import com.bytedance.log.core.storage.db.DatabaseConfig;
import com.bytedance.log.core.storage.db.options.TableOptions;

public class SecondaryCacheTable extends CacheTableBase {

    public SecondaryCacheTable(Context context, TableOptions table) {
        super(context, table);
    }

    @Override
    public String getTableName() {
        return DatabaseConfig.getInstance().getTables().getSecondaryCacheName();
    }

    @Override
    public byte getLevel() {
        return 2;
    }

    @Override
    public byte getIndex() {
        return 3;
    }
}
