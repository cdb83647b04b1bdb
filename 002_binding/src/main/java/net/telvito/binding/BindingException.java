package net.telvito.binding;

import com.telvito.common.annotation.Nullable;

/**
 * A bind or an evaluation failed; the message is the XPath expression concerned.
 */
public class BindingException extends RuntimeException {

	private static final long serialVersionUID = 2043719532566716052L;

	public BindingException(@Nullable final String xpath, @Nullable final Throwable cause) {

		super(xpath, cause);
	}
}
