package com.dortedex.acs.systemlist

import com.dortedex.acs.data.System
import com.dortedex.acs.database.SystemDatabaseReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SystemListHelper {

    interface SystemListChangeListener {
        fun systemListUpdated(systems: List<System>)
    }

    /**
     * Read runs on the IO dispatcher and callback on the main thread; the returned Job is the only way to cancel.
     */
    fun updateSystemList(
            listener: SystemListChangeListener,
            systemDatabaseReader: SystemDatabaseReader
    ): Job = MainScope().launch {
        val systems = withContext(Dispatchers.IO) { systemDatabaseReader.all }
        listener.systemListUpdated(systems)
    }
}
