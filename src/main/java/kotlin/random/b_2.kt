/*
 * Gives impl a lazily created java.util.Random per thread, never shared across threads.
 */
package kotlin.random

internal class b_2 : a_2() {
    private val implStorage = object : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

    override val impl: java.util.Random get() = implStorage.get()
}
