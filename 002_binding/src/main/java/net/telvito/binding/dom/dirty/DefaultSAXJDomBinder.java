/*
 * Ready-made DirtySAXJDomBinder: its no-argument constructor passes a new DefaultSAXBinder to the
 * superclass.
 */
package net.telvito.binding.dom.dirty;

import net.telvito.binding.sax.impl.DefaultSAXBinder;

public class DefaultSAXJDomBinder extends DirtySAXJDomBinder {

	public DefaultSAXJDomBinder() {

		super(new DefaultSAXBinder());
	}
}
