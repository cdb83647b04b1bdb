/*
 * Binds Java interfaces to a DOM node through the JAXP XPath API. bindInterface wraps a
 * JaxpDomBinderInvocationHandler, which evaluates the interface's XPath queries against the node,
 * in a JDK dynamic proxy implementing the requested interface. The one XPathFactory is shared by
 * every handler this binder creates.
 */
package net.telvito.binding.dom.impl;

import com.telvito.util.ExceptionUtils;

import java.lang.reflect.Proxy;

import javax.xml.xpath.XPathFactory;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.impl.AbstractBinderInvocationHandler;

import org.w3c.dom.Node;

public class JaxpDomBinder extends AbstractBinder<Node> implements DomBinder {

	private final XPathFactory xpathFactory;

	public JaxpDomBinder() {

		// Uses the platform's default XPathFactory, whose default object model is the W3C DOM.
		this(XPathFactory.newInstance());
	}

	/**
	 * @param xpathFactory
	 *            a vendor-specific implementation of
	 *            {@link javax.xml.xpath.XPathFactory}.
	 */
	public JaxpDomBinder(final XPathFactory xpathFactory) {

		this.xpathFactory = ExceptionUtils.nonNullArgument(xpathFactory, "xpathFactory");
	}

	@Override
	protected final <T> T bindInterface(final BindConfiguration configuration,
			final Node node, final ClassLoader classLoader, final Class<T> clazz) {

		ExceptionUtils.nonNullArgument(clazz, "clazz");
		ExceptionUtils.nonNullArgument(node, "node");
		ExceptionUtils.nonNullArgument(configuration, "configuration");
		ExceptionUtils.nonNullArgument(classLoader, "classLoader");

		final AbstractBinderInvocationHandler<Node> invocationHandler = //
		new JaxpDomBinderInvocationHandler(this.getThis(), classLoader, clazz,
				node, xpathFactory, configuration);

		// Proxy.newProxyInstance accepts only interfaces, so clazz must be one; the cast below
		// holds because the proxy implements clazz.
		final Object proxy = Proxy.newProxyInstance(classLoader,
				new Class<?>[] { clazz }, invocationHandler);

		return clazz.cast(proxy);
	}
}
