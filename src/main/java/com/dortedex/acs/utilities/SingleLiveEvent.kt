package com.dortedex.acs.utilities

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off events (navigation, dialogs): each value set reaches an observer once,
 * and is not delivered again after a configuration change.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Fires the event without a value: observers receive null, so a Unit or Void event is observed
     * as `Observer<Unit?>` / `Observer<Void?>` (Observer is a Kotlin interface, which checks a non-null parameter).
     * Callers on other threads (SnapshotRequester signals from its IO coroutines) have each event posted to main.
     */
    fun call() {
        if (Looper.myLooper() == Looper.getMainLooper()) value = null else Handler(Looper.getMainLooper()).post { value = null }
    }
}
