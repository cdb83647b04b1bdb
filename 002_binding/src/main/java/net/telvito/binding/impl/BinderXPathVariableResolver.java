package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import javax.xml.namespace.QName;

/**
 * Resolves $arg0, $arg1... to the arguments of a call to a bound method.
 */
public class BinderXPathVariableResolver {

	private static final String PREFIX = "arg";

	private final Object[] args;

	public BinderXPathVariableResolver(final Object[] args) {

		this.args = nonNullArgument(args, "args").clone();
	}

	/**
	 * Argument i for $argi; null for any other name.
	 */
	@Nullable
	public Object resolveVariable(@Nullable final QName variableName) {

		if (variableName == null || !variableName.getLocalPart().matches(PREFIX + "[0-9]{1,9}")) {

			return null;
		}

		final int i = Integer.parseInt(variableName.getLocalPart().substring(PREFIX.length()));

		return i < args.length ? args[i] : null;
	}
}
