/*
 * A SAX content handler that returns the object it built from the parse events.
 */
package net.telvito.binding.sax;

import org.xml.sax.ContentHandler;

public interface Unmarshaller<T>

extends ContentHandler {

	T getResult();

}
