/*
 * Sets up process-wide services when the app starts: MMKV storage first, then the Koin container
 * built by ModuleAction. The container is stopped again on termination.
 */
package com.quatanix

import android.app.Application
import app.startup.ModuleAction
import com.tencent.mmkv.MMKV
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class DtApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // Declares this application and loads the app's modules.
        startKoin { ModuleAction(this@DtApplication, 0).invoke(this) }
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
