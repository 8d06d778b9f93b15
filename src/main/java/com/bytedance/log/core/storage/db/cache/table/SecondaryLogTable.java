/*
 * Log table under the secondary log name from DatabaseConfig, reporting level 2 and index 3 to
 * LogTableBase, with no creation SQL of its own.
 */
package com.bytedance.log.core.storage.db.cache.table;

import android.content.Context;

import com.bytedance.log.core.storage.db.DatabaseConfig;
import com.bytedance.log.core.storage.db.options.TableOptions;

public class SecondaryLogTable extends LogTableBase {

    public SecondaryLogTable(Context context, TableOptions table) {
        super(context, table);
    }

    @Override
    public String getTableName() {
        // The name is looked up in the singleton on each call rather than stored in the instance.
        return DatabaseConfig.getInstance().getTables().getSecondaryLogName();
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
