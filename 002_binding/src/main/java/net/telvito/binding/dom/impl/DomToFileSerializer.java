/*
 * Specialises AbstractToFileSerializer for DOM nodes: createToWriterSerializer rejects a null
 * writer, otherwise wrapping the Writer it is given in a DomToWriterSerializer.
 */
package net.telvito.binding.dom.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.File;
import java.io.Writer;

import net.telvito.binding.impl.AbstractToFileSerializer;
import net.telvito.binding.impl.AbstractToWriterSerializer;

import org.w3c.dom.Node;

public class DomToFileSerializer extends AbstractToFileSerializer<Node> {

	public DomToFileSerializer(final File file) {

		super(file);
	}

	@Override
	protected AbstractToWriterSerializer<Node> createToWriterSerializer(final Writer writer) {

		nonNullArgument(writer, "writer");

		return new DomToWriterSerializer(writer);
	}
}
