/*
 * Binder filter over DOM nodes whose getDelegate is narrowed to return a DomBinder.
 */
package net.telvito.binding.dom;

import net.telvito.binding.BinderFilter;

import org.w3c.dom.Node;

public interface DomBinderFilter extends DomBinder, BinderFilter<Node> {

	@Override
	DomBinder getDelegate();
}
