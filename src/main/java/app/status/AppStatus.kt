/*
 * Combines three status pools into one read view: device facts kept in memory, then a daily pool
 * and a session pool backed by SharedPreferences, searched in that order, while every write
 * through putValue goes to the session pool. At creation it records language, region, platform and
 * date, then registers with StatusNotifier, so that a changed InstallDate, set through any pool's
 * setters, leads to a day count being stored in the memory pool.
 */
package app.status

import app.status.listener.ChangeListener
import app.status.storage.MemoryStatusPool
import app.status.storage.SharedPrefsStatusPool
import app.status.storage.StatusPool
import app.status.util.DateUtil
import java.util.Date
import java.util.Locale

object AppStatus : StatusPool(), ChangeListener {

    private val deviceInfo: MemoryStatusPool = MemoryStatusPool()
    private val sessionPool: SharedPrefsStatusPool = SharedPrefsStatusPool("ew_status_pool")
    private val dailyPool: SharedPrefsStatusPool = SharedPrefsStatusPool("ew_daily_status_pool")

    init {
        val lang = Locale.getDefault().language
        deviceInfo.setString("language", lang)
        val region = Locale.getDefault().country
        deviceInfo.setString("region", region)
        val platform = "android"
        deviceInfo.setString("platform", platform)
        val date = DateUtil.getDateString(Date())
        deviceInfo.setString("date", date)
        // Registered after the four device facts are set, so those writes do not reach this
        // object's own onValueChanged.
        StatusNotifier.getValueListeners().addListener(this)
    }

    override fun onValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
        when (key) {
            "InstallDate" -> {
                val installDate = DateUtil.parseDate(newValue.toString())
                installDate?.let {
                    val days = DateUtil.getDaysBetween(it, Date())
                    deviceInfo.setInt("days", days)
                }
            }
        }
    }

    override fun getValue(key: String): Any? {
        var value: Any? = deviceInfo.getValue(key)
        // The first non-null value wins, so a device fact hides a stored key with the same name.
        value = if (value == null) dailyPool.getValue(key) else value
        value = if (value == null) sessionPool.getValue(key) else value
        return value
    }

    override fun <T> putValue(key: String, value: T) {
        sessionPool.putValue(key, value)
    }

}
