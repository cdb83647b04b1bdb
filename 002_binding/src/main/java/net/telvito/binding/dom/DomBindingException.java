/*
 * BindingException subtype whose constructor hands a nullable xpath string and a nullable cause
 * unchanged to the superclass constructor.
 */
package net.telvito.binding.dom;

import com.telvito.common.annotation.Nullable;

import net.telvito.binding.BindingException;

public class DomBindingException extends BindingException {

	public DomBindingException(@Nullable final String xpath, @Nullable final Throwable cause) {

		super(xpath, cause);
	}

	private static final long serialVersionUID = -2753791040153911473L;
}
