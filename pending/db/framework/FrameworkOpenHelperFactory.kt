/*
 * Adapts OpenHelper.Factory to AndroidX: create passes every configuration field, unchanged and in
 * order, into a new FrameworkSQLiteOpenHelper.
 */
package db.framework

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import db.OpenHelper

class FrameworkOpenHelperFactory : OpenHelper.Factory {

    override fun create(configuration: OpenHelper.Configuration): OpenHelper {
        return FrameworkSQLiteOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnFallback
        )
    }
}
