/*
 * A WorkManager job that reads the Firebase messaging token and passes it to the view model taken
 * from Koin.
 */
package com.quatanix.framework.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import org.koin.core.context.GlobalContext
import viewmodel.MainViewModel

/**
 * Syncs the messaging token: gets the current one and hands it to MainViewModel.sendFcmToken.
 */
class MonthlyFcmTokenSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val token = FirebaseMessaging.getInstance().token.result
        // MainViewModel comes from the global container, so Koin must already be started, which
        // DtApplication does at process start.
        GlobalContext.get().get<MainViewModel>().sendFcmToken(token)
        return Result.success()
    }
}
