/*
 * Drives AuthRepository's OTP request, user creation and token refresh, checking the exact
 * sequence of callbacks each one reports. Callbacks are delivered through the main looper, so each
 * call is followed by idle() before its events are read. sendCode asks for a code and reads back,
 * from the AGConnect auth instance, the code that was sent, so later steps can pass a right or a
 * wrong code.
 */
package com.elvalio.itelmobiledialer.provider

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.huawei.agconnect.auth.AGConnectAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val repository = AuthRepository()
    private val agc = AGConnectAuth.getInstance()

    /** Records what the repository reported, in order. */
    private class Recorder : ResultListener, TypedResultListener {
        val events = mutableListOf<Any>()
        override fun onSuccess(result: AuthResult.Success<UserIdToken>) { events += result }
        override fun onError(error: AuthResult.Error) { events += error }
        override fun onComplete() { events += "complete" }
        // single() throws unless exactly one event was recorded, so this also checks that an error
        // was the only thing reported.
        fun errorMessage() = (events.single() as AuthResult.Error).exception!!.message
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun sendCode(number: String): String {
        val sent = Recorder()
        repository.requestOtp("44", number, sent)
        idle()
        assertEquals(listOf("complete"), sent.events)
        // Returns the code recorded as sent to this country code and number; !! fails the test if
        // none was sent.
        return agc.lastCodeSentTo("44", number)!!
    }

    @Test
    fun requestOtp_completes_orForwardsTheRefusal() {
        assertEquals(6, sendCode("7700900123").length)
        val refused = Recorder()
        // An empty number is refused with one Error that wraps an IllegalArgumentException, and no
        // "complete" follows.
        repository.requestOtp("44", "", refused)
        idle()
        assertTrue((refused.events.single() as AuthResult.Error).exception is IllegalArgumentException)
    }

    @Test
    fun createUser_withTheSentCode_reportsUserAndToken_elseTheError() {
        val code = sendCode("7700900124")
        val wrong = Recorder()
        // Builds a code that is sure to be wrong by adding one, wrapping at a million and
        // zero-padding to six digits, so "999999" becomes "000000" and "012345" becomes "012346".
        repository.createUser("44", "7700900124", "%06d".format((code.toInt() + 1) % 1_000_000), wrong)
        idle()
        assertEquals("verify code is wrong", wrong.errorMessage())

        val created = Recorder()
        repository.createUser("44", "7700900124", code, created)
        idle()
        val user = agc.currentUser
        var token = ""
        // The listener runs only once the looper is idled, so token stays empty until the next
        // line.
        user.getToken(false).addOnSuccessListener { token = it.token }
        idle()
        // Success carries the uid, phone and token that the signed-in user reports after creation.
        assertEquals(listOf(AuthResult.Success(UserIdToken(user.uid, user.phone, token))), created.events)

        // Signed out before the token step: the created user gets no token.
        val signedOut = Recorder()
        repository.createUser("44", "7700900125", sendCode("7700900125"), signedOut)
        agc.signOut()
        idle()
        assertEquals("user is signed out", signedOut.errorMessage())
    }

    @Test
    fun refreshToken_reportsANewToken_orTheError_andNothingWhenSignedOut() {
        val auth = FirebaseAuth.getInstance()
        // With nobody signed in, refreshToken reports nothing at all: neither an error nor
        // completion.
        auth.signOut()
        val nobody = Recorder()
        repository.refreshToken(nobody)
        idle()
        assertTrue(nobody.events.isEmpty())

        val user = auth.signIn("+447700900123")
        val before = token(auth, user)
        val refreshed = Recorder()
        repository.refreshToken(refreshed)
        idle()
        val after = token(auth, user)
        // The refresh must issue a new token, and the reported Success carries that new value.
        assertNotEquals(before, after)
        assertEquals(listOf(AuthResult.Success(UserIdToken(user.uid, user.phoneNumber, after))), refreshed.events)

        val failed = Recorder()
        repository.refreshToken(failed)
        // Signing out before the queued refresh runs turns it into the "user is signed out" error.
        auth.signOut()
        idle()
        assertEquals("user is signed out", failed.errorMessage())
    }

    private fun token(auth: FirebaseAuth, user: FirebaseUser): String {
        // The task completes only after idling; task.result throws if the task failed.
        val task = auth.getAccessToken(user, false)
        idle()
        return task.result.token
    }
}
