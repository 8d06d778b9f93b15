/*
 * Holds build and revision counts that are exposed only through read-only getters.
 */
package com.ixtafen.config.util

object VersionCounters {
    private var seedBuffer = longArrayOf(0)
    private var revisionCount: Int = 0
    private var buildCount: Int = 0
    fun getBuildCount() = buildCount
    fun getRevisionCount() = revisionCount
}
