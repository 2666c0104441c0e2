// Stand-in for anko-commons' doAsync, which no registry serves: runs the block on a background
// thread.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = backgroundExecutor.submit<Unit> { task() }
