/*
 * One launch call per request, with the context to start from.
 */
package launcher

import android.content.Context

/** Starts the connection a LaunchRequest describes, in the way its mode needs. */
interface ServiceLauncher {
    fun launch(context: Context, request: LaunchRequest)
}
