/*
 * Evaluates JSON filter objects against field values fetched through a caller-supplied lookup, and
 * stores the outcomes in status pools. matches enters matchesFilter, which walks each key of a
 * filter: the logical keys $or, $and, $nor and $not recurse into sub-filters, and any other key
 * goes to matchField. matchField reads that field once and applies an operator object, an array
 * membership test or plain equality. All keys of one object must pass, so an object acts as an
 * implicit AND. applyFilters runs this for each named entry, writes booleans to the session pool
 * and records which fields each result depends on.
 */
package com.ixtafen.config.util

import com.ixtafen.config.model.AssociatedParam
import com.ixtafen.config.semver4j.Semver
import app.status.StatusNotifier
import app.status.util.KeyIdConverter
import app.status.storage.StatusPool
import app.status.listener.ChangeListener
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

object JsonQueryMatcher {

    /**
     * Backs the $not logical key: true when the sub-filter fails, so matchesFilter rejects the
     * object when the sub-filter passes.
     */
    private fun notMatches(jObject: JSONObject, readMap: (String) -> Any?): Boolean {
        return !matchesFilter(jObject, readMap)
    }

    /**
     * Needs at least two elements. Both must be Int or both Double, otherwise nothing is written.
     * The Int upper bound is exclusive, so [1, 5] yields 1 to 4.
     */
    private fun applyRandomRange(key: String, array: JSONArray, pool: StatusPool) {
        if (array.length() < 2) return

        val min = array.opt(0)
        val max = array.opt(1)
        if (min is Int && max is Int) {
            val random = Random(System.currentTimeMillis())
            pool.setInt(key, random.nextInt(min, max))
        } else if (min is Double && max is Double) {
            val random = Random(System.currentTimeMillis())
            // Scales a unit-interval draw into [min, max): for [0.5, 1.5], a draw of 0.25 gives
            // 0.75, which is stored as a Float.
            pool.setFloat(key, (random.nextDouble() * (max - min) + min).toFloat())
        }
    }

    /**
     * Backs $notIn: true only if the operand is an array and no element equals the field value; a
     * non-array operand yields false.
     */
    private fun notInArray(value: Any?, fieldValue: Any?): Boolean {
        if (value !is JSONArray) return false
        // A missing value counts as not being in the list
        if (fieldValue == null) return true
        for (i in 0 until value.length()) {
            if (value.opt(i) == fieldValue) {
                return false
            }
        }
        return true
    }

    /**
     * Backs $or and stops at the first matching sub-filter; an empty array yields false, which
     * makes matchesFilter reject the object.
     */
    private fun anySubFilterMatches(array: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i)
            if (matchesFilter(obj, readMap)) {
                return true
            }
        }
        return false
    }

    /**
     * Backs $and and stops at the first failing sub-filter; an empty array yields true.
     */
    private fun allSubFiltersMatch(array: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i)
            if (!matchesFilter(obj, readMap)) {
                return false
            }
        }
        return true
    }

    /**
     * Backs $in and bare array values, comparing elements with equals, so a missing field never
     * matches.
     */
    private fun inArray(value: Any?, fieldValue: Any?): Boolean {
        if (value !is JSONArray) return false
        if (fieldValue == null) return false
        for (i in 0 until value.length()) {
            if (value.opt(i) == fieldValue) {
                return true
            }
        }
        return false
    }

    /**
     * Passes the field's string first and the operand second, so $startsWith "ab" against field
     * "abc" tests "abc".startsWith("ab") and is true.
     */
    private fun compareStrings(
        value: Any,
        fieldValue: Any?,
        compare: (String, String) -> Boolean,
    ): Boolean {
        if (fieldValue == null) return false
        return compare(fieldValue.toString(), value.toString())
    }

    /**
     * Inclusive range test: with operand [1, 10], a field of 10 passes because it is both >= 1 and
     * <= 10. Fewer than two elements, a null bound or a missing field give false.
     */
    private fun between(value: Any?, fieldValue: Any?): Boolean {
        if (value !is JSONArray) return false
        if (value.length() < 2) return false
        if (fieldValue == null) return false
        val min = value.opt(0) ?: return false
        val max = value.opt(1) ?: return false
        return compareNumberOrSemver(min, fieldValue,
            { a, b -> a >= b }, { a, b -> a.isGreaterThanOrEqualTo(b) }
        ) && compareNumberOrSemver(max, fieldValue,
            { a, b -> a <= b }, { a, b -> a.isLowerThanOrEqualTo(b) }
        )
    }

    private fun matchesFilter(jObject: JSONObject, readMap: (String) -> Any?): Boolean {
        // Keys are checked in iteration order, and the first failing key returns false at once, so
        // fields named by later keys are never read; an empty filter matches.
        jObject.keys().forEach { key ->
            when (key) {
                "\$or" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !anySubFilterMatches(array, readMap)) {
                        return false
                    }
                    return@forEach
                }
                "\$and" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !allSubFiltersMatch(array, readMap)) {
                        return false
                    }
                    return@forEach
                }
                "\$nor" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !noSubFilterMatches(array, readMap)) {
                        return false
                    }
                    return@forEach
                }
                "\$not" -> {
                    val obj = jObject.optJSONObject(key)
                    if (obj != null && !notMatches(obj, readMap)) {
                        return false
                    }
                    return@forEach
                }
            }
            // Only non-logical keys reach this point, because each logical branch leaves the
            // lambda; a key with no value is skipped rather than failing.
            val value = jObject.opt(key) ?: return@forEach

            val match = matchField(key, value, readMap)
            if (!match) return false
        }
        return true
    }

    /**
     * The field value sits on the left, so $gt 5 with field 7 evaluates 7.0 > 5.0. Unless both
     * sides are Numbers, the field's string is parsed as a Semver and compared with the operand's
     * string.
     */
    private fun compareNumberOrSemver(
        value: Any,
        fieldValue: Any?,
        compare: (Double, Double) -> Boolean,
        semverCompare: (Semver, String) -> Boolean,
    ): Boolean {
        if (fieldValue == null) return false
        return if (fieldValue is Number && value is Number) {
            compare(fieldValue.toDouble(), value.toDouble())
        } else {
            val semver = Semver(fieldValue.toString())
            semverCompare(semver, value.toString())
        }
    }

    /**
     * Backs $nor: false as soon as any sub-filter matches; an empty array yields true.
     */
    private fun noSubFilterMatches(array: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i)
            if (matchesFilter(obj, readMap)) {
                return false
            }
        }
        return true
    }

    private fun matchField(field: String, value: Any, readMap: (String) -> Any?): Boolean {
        // The field is read before any operator is chosen, so applyFilters' tracking lookup
        // records it even when the operator turns out to be unknown.
        val fieldValue = readMap(field)
        // Only a single-key object is treated as an operator. An object with more keys, or a sole
        // key that is unknown or has no value, falls through to the equality check below.
        if (value is JSONObject && value.length() == 1) {
            for (operator in value.keys()) {
                val operand = value.opt(operator) ?: break
                // $not inverts the nested test on the same field. $null and $notNull demand an
                // absent or a present field when the operand is true, and the reverse otherwise,
                // so {"$null": false} passes only for a present field.
                return when (operator) {
                    "\$between" -> between(operand, fieldValue)
                    "\$startsWith" ->
                        compareStrings(operand, fieldValue, String::startsWith)
                    "\$contains" ->
                        compareStrings(operand, fieldValue, String::contains)
                    "\$eq" -> operand == fieldValue
                    "\$gt" ->
                        compareNumberOrSemver(operand, fieldValue,
                            { a, b -> a > b }, { a, b -> a.isGreaterThan(b) }
                        )
                    "\$in" -> inArray(operand, fieldValue)
                    "\$lt" ->
                        compareNumberOrSemver(operand, fieldValue,
                            { a, b -> a < b }, { a, b -> a.isLowerThan(b) }
                        )
                    "\$ne" -> operand != fieldValue
                    "\$gte" ->
                        compareNumberOrSemver(operand, fieldValue,
                            { a, b -> a >= b }, { a, b -> a.isGreaterThanOrEqualTo(b) }
                        )
                    "\$lte" ->
                        compareNumberOrSemver(operand, fieldValue,
                            { a, b -> a <= b }, { a, b -> a.isLowerThanOrEqualTo(b) }
                        )
                    "\$not" -> !matchField(field, operand, readMap)
                    "\$null" -> (operand == true) == (fieldValue == null)
                    "\$notContains" ->
                        compareStrings(operand, fieldValue) { a, b -> !a.contains(b) }
                    "\$notNull" -> (operand == true) == (fieldValue != null)
                    "\$endsWith" ->
                        compareStrings(operand, fieldValue, String::endsWith)
                    "\$notIn" -> notInArray(operand, fieldValue)
                    "\$regex" -> {
                        if (fieldValue == null) {
                            false
                        } else {
                            // The pattern is compiled on each call and only has to match somewhere
                            // in the field's string, not the whole of it.
                            val regex = operand.toString().toRegex()
                            regex.containsMatchIn(fieldValue.toString())
                        }
                    }
                    else -> break// skip
                }
            }
        }
        // A bare array means membership, the same as $in.
        if (value is JSONArray) {
            return inArray(value, fieldValue)
        }
        return value == fieldValue
    }

    internal fun applyFilters(
        jObject: JSONObject,
        sessionPool: StatusPool,
        persistPool: StatusPool,
        associatedParamMap: HashMap<String, AssociatedParam>,
        listener: ChangeListener,
        readMap: (String) -> Any?,
    ) {
        // Each top-level key names one output; entries whose value is not an object are skipped.
        jObject.keys().forEach { key ->
            val obj = jObject.optJSONObject(key) ?: return@forEach
            val random = obj.optJSONArray("\$random")
            if (random != null) {
                // 保证指定间随机值的稳定性
                if (persistPool.getValue(key) == null) {
                    applyRandomRange(key, random, persistPool)
                }
                // A $random entry is never evaluated as a filter, so nothing is written to the
                // session pool for its key.
                return@forEach
            }

            // The lookup is wrapped to collect each field name actually read; because matching
            // short-circuits, fields after the deciding key are not collected.
            val set = HashSet<String>()
            val boolean = matches(obj) {
                set.add(it)
                readMap(it)
            }
            sessionPool.setBoolean(key, boolean)
            // Only filters that read at least one field get an AssociatedParam, which pairs the
            // converted ids with the filter and replaces any earlier entry for the key.
            if (set.isNotEmpty()) {
                val ls = KeyIdConverter.toIds(set)
                associatedParamMap[key] = AssociatedParam(ls, obj)
                StatusNotifier.getValueListeners().addListener(listener)
            }
        }
    }

    /**
     * The lookup is called with each field name the filter evaluates and may return null for
     * absent fields.
     */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return matchesFilter(jObject, map)
    }
}
