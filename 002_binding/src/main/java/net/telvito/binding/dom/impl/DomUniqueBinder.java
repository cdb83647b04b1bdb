package net.telvito.binding.dom.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.dom.DomBinderFilter;
import net.telvito.binding.impl.UniqueBinder;

import org.w3c.dom.Node;

/**
 * accepts Nodes and returns the unique object that
 * is bound to this Node.
 */
public class DomUniqueBinder extends UniqueBinder<Node> implements DomBinderFilter {

	/**
	 * Accepts only a DomBinder, so getDelegate can return it with its DOM type. The null check
	 * runs after the superclass constructor has already received the delegate.
	 */
	public DomUniqueBinder(final DomBinder delegate) {

		super(delegate);

		this.delegate = nonNullArgument(delegate, "delegate");
	}

	private final DomBinder delegate;

	@Override
	public DomBinder getDelegate() {

		return delegate;
	}
}
