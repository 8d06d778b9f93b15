/*
 * Maps any key to a PoolState in a concurrent map and creates each state on first access. New
 * states come from registered factories, or from createState when no factory applies. getValue
 * activates and dispatches the state it reads, while putValue looks a state up without notifying.
 */
package com.ixtafen.pool

import factory.StateFactories
import store.StateStore
import java.util.concurrent.ConcurrentHashMap

/**
 * 状态池实现
 */
open class TStatePool {

    private val states = ConcurrentHashMap<Any, PoolState>()
    /**
     * Stays null until the first registerFactory call; until then every new state comes from
     * createState.
     */
    private var factories: StateFactories? = null

    fun getValue(key: Any): Any? {
        return getState(key, true).read()
    }

    fun putValue(key: Any, value: Any?) {
        getState(key).write(value)
    }

    fun registerFactory(creator: (Any?) -> Any?) {
        (factories ?: StateFactories().also { factories = it }).register(creator)
    }

    fun getState(key: Any, notify: Boolean = false): PoolState {
        return obtainState(key, null, notify)
    }

    protected fun obtainState(key: Any, value: Any?, notify: Boolean): PoolState {
        var state: PoolState? = states[key]
        if(state == null) {
            // A non-null factory result is used; otherwise this falls back to createState, which
            // subclasses may override.
            val s = factories?.create(key) ?: createState(key)
            state = PoolState(key, s)

            // The initial value applies only when the state is new and the value is non-null; an
            // existing state keeps its current value.
            value?.let {
                state.applyValue(value, 100, false)
            }
            state = states.putIfAbsent(key, state) ?: state
        }
        // With notify true, the state is activated and dispatched whether it was just created or
        // already existed.
        if (notify) {
            state.activate()
            state.dispatch()
        }
        return state

    }

    protected fun obtainStateWith(key: Any, value: Any?) : PoolState {
        return obtainState(key, value, true)
    }

    protected open fun createState(key: Any): StateStore {
        return StateStore()
    }
}
