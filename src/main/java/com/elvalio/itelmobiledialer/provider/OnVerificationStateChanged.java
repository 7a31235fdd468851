/*
 * Declares an empty interface that has no methods to implement.
 */
package com.elvalio.itelmobiledialer.provider;

public interface OnVerificationStateChanged {

}
