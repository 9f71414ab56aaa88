// Small working replacement for Anko's doAsync/onComplete/weakRef (Anko is not served here): the
// task runs on a background thread with a weak reference to its receiver, what it throws is caught
// and logged, and onComplete runs on the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("doAsync", "background task failed", t)
        }
    }
}

fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(weakRef.get()) }
}
