package com.google.b.a.a.a.a.a.a;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;

public class GoogleAuthIOException extends IOException {

	/**
	 * Reports the wrapped GoogleAuthException as the cause. A cause of any other type throws
	 * ClassCastException here.
	 */
	@Override
    public Throwable getCause() {
      return getAuthException();
    }

	/** Returns the Google Auth exception causing this Auth IO exception. */
    public GoogleAuthException getAuthException() {
      return (GoogleAuthException)super.getCause();
    }
}
