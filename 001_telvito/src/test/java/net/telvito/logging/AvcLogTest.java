/*
 * Records each call made to a proxy Log, to check that debugf formats its message and that the
 * other log calls pass through unchanged.
 */
package net.telvito.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.junit.Test;

public class AvcLogTest {

	@Test
	public void formatsDebugMessagesAndForwardsEveryCall() {

		final List<String> calls = new ArrayList<String>();

		final Log log = (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] { Log.class },
				(proxy, method, args) -> {

					// Methods without arguments, such as isDebugEnabled, get null args; error
					// records only its message "e", not the exception.
					calls.add(method.getName() + (args == null ? "" : " " + args[0]));

					// Boolean methods answer TRUE, so isDebugEnabled is true; the void methods get
					// null.
					return boolean.class.equals(method.getReturnType()) ? Boolean.TRUE : null;
				});

		final AvcLog avcLog = new AvcLog(log);

		avcLog.debugf("%s=%d", "a", 1);
		avcLog.warn("w");
		avcLog.error("e", new IllegalStateException());
		assertTrue(avcLog.isDebugEnabled());

		assertEquals(Arrays.asList("debug a=1", "warn w", "error e", "isDebugEnabled"), calls);
	}
}
