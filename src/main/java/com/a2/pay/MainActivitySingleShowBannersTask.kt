package com.a2.pay

import android.os.Handler
import java.util.TimerTask

/**
 * Posts update to the handler so it runs on the handler's thread, not the timer's.
 */
class MainActivitySingleShowBannersTask (private val handler: Handler, private val update: Runnable): TimerTask() {

    override fun run() {
        handler.post(update)
    }

}
