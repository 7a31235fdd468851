/*
 * When a verification code has been sent, logs the shortest resend interval and the validity
 * period, then calls listener.onComplete() without passing the result on.
 */
package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.VerifyCodeResult
import com.huawei.hmf.tasks.OnSuccessListener
import timber.log.Timber

class OtpRequestSuccessListener(
    private val listener: TypedResultListener
) : OnSuccessListener<Any?> {
    override fun onSuccess(o: Any?) {
        val result = o as VerifyCodeResult?
        Timber.i(
            "requestOTP shortestInterval : %s validityPeriod : %s",
            result!!.shortestInterval,
            result.validityPeriod
        )
        listener.onComplete()
    }
}
