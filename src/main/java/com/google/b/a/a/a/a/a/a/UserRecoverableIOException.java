/*
 * Narrows the inherited cause to a UserRecoverableAuthException; the checked cast throws
 * ClassCastException if the wrapped cause is any other GoogleAuthException.
 */
package com.google.b.a.a.a.a.a.a;

import com.google.android.gms.auth.UserRecoverableAuthException;

public final class UserRecoverableIOException extends GoogleAuthIOException {

	@Override
	public final Throwable getCause() {
      return (UserRecoverableAuthException)super.getAuthException();
    }
}
