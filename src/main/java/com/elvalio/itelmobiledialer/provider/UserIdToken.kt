/*
 * Holds a user's uid, phone number and auth token, and toString prints all three.
 */
package com.elvalio.itelmobiledialer.provider

data class UserIdToken(private val uid: String, val phoneNumber: String?, private val authToken: String) {
    override fun toString(): String {
        return "UserIDToken(uid=$uid, number=$phoneNumber, authToken=$authToken)"
    }
}
