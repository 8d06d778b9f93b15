/*
 * Runs each command synchronously on the caller's thread while online, and queues it while offline
 * until connectivity returns.
 */
package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val tasks = CopyOnWriteArrayList<Runnable>()

    init {
        addNetworkCallback { isConnected ->
            if (isConnected) {
                if (tasks.isNotEmpty()) {
                    // Runs the queued tasks in order on the network callback's thread, removing
                    // each from the queue once it has run.
                    tasks.forEach {
                        it.run()
                        tasks.remove(it)
                    }
                }
            }
        }
    }

    override fun execute(command: Runnable) {
        if (isNetworkConnected) {
            command.run()
        } else {
            tasks.add(command)
        }
    }
}
