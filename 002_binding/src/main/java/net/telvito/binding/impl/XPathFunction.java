package net.telvito.binding.impl;

import com.telvito.common.annotation.Nullable;

/**
 * A function that XPath expressions call, whatever the XPath engine.
 */
public interface XPathFunction {

	@Nullable
	Object evaluate(@Nullable Object[] args);
}
