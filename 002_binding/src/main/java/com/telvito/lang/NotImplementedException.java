package com.telvito.lang;

import com.telvito.common.annotation.Nullable;

/**
 * Thrown for a case that the code does not handle.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 4815204398466452174L;

	public NotImplementedException() {

		super();
	}

	public NotImplementedException(@Nullable final String message) {

		super(message);
	}
}
