package com.elvalio.itelmobiledialer.provider

import com.huawei.agconnect.auth.VerifyCodeResult
import d.c.b.a.e_2
import g.a.a

class OtpRequestSuccessListener(
    private val listener: TypedResultListener
) : e_2<Any?> {
    /**
     * The interval and validity are only logged, and onComplete carries no data.
     */
    override fun onSuccess(o: Any?) {
        val result = o as VerifyCodeResult?
        a.g(
            "requestOTP shortestInterval : %s validityPeriod : %s",
            result!!.shortestInterval,
            result.validityPeriod
        )
        listener.onComplete()
    }
}
