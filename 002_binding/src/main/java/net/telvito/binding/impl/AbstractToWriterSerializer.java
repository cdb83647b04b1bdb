package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a node to a writer, which stays open.
 */
public abstract class AbstractToWriterSerializer<N> {

	protected final Writer writer;

	public AbstractToWriterSerializer(final Writer writer) {

		this.writer = nonNullArgument(writer, "writer");
	}

	public abstract void serialize(N node) throws IOException;
}
