/*
 * Reads the WebView user agent string once, when the service initializes, and stores it in
 * userAgent for other code to read. The lookup runs on the IO scheduler, turns failures into an
 * empty string and delivers on the main scheduler. A successful result is stored and reported
 * through completeAction.
 */
package com.renlarix.sdk.service.impl

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.rx.catchElse
import com.renlarix.sdk.rx.collectResult
import com.renlarix.sdk.rx.emitOn
import com.renlarix.sdk.rx.flow
import com.renlarix.sdk.rx.runOn
import com.renlarix.sdk.service.RenlaRixService

object UserAgentService : RenlaRixService() {

    @JvmStatic
    var userAgent: String = ""
        private set

    override fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit) {
        // A null user agent becomes "", so a success always carries a non-null string.
        flow<String> { emit(SuccessResult(Utils.getWebViewUserAgent(AppLifecycleHelper.getGlobalContext()) ?: "")) }
            .emitOn(Schedulers.IO)
            .catchElse { "" }
            .runOn(Schedulers.MAIN)
            .collectResult { result: Either<String> ->
                when (result) {
                    is ErrorResult<String> -> {
                    }
                    is SuccessResult<String> -> {
                        // completeAction is only called on success. An ErrorResult leaves
                        // userAgent unchanged and never reports completion.
                        userAgent = result.value
                        completeAction(UserAgentService, true)
                    }
                }
            }
    }

    override fun resetImpl() {
        // Readers see "" again until initServiceImpl runs once more.
        userAgent = ""
    }
}
