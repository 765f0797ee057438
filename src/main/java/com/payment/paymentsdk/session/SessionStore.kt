/*
 * Shares one mutable session key and user token across the whole process.
 */
package com.payment.paymentsdk.session

internal class SessionStore {

    companion object Accessor {
        var sessionKey: String = ""

        var userToken = ""
    }
}
