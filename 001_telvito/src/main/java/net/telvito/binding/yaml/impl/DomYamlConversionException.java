/*
 * Unchecked error raised when YAML-to-DOM conversion cannot build a document, element or
 * attribute.
 */
package net.telvito.binding.yaml.impl;

import com.telvito.common.annotation.Nullable;

public class DomYamlConversionException extends RuntimeException {


	private static final long serialVersionUID = -3673163637099960658L;

	public DomYamlConversionException(@Nullable final String message, @Nullable final Throwable cause) {

		super(message, cause);
	}
}
