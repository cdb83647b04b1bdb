/*
 * Binding failure for YAML input, carrying an optional XPath location and a cause up to the shared
 * binding exception.
 */
package net.telvito.binding.yaml;

import com.telvito.common.annotation.Nullable;

import net.telvito.binding.BindingException;

public class YamlBindingException extends BindingException {

	private static final long serialVersionUID = -2753791040153911473L;

	public YamlBindingException(@Nullable final String xpath, @Nullable final Throwable cause) {

		super(xpath, cause);
	}
}
