/*
 * Checks that the Controler opens a new connection whenever the requested autocommit mode changes,
 * closing the old one. It also checks that an error from the reopening reaches the caller as the
 * same exception. The designer's bundle is started on a small registry of proxies whose only
 * service is a connection provider that backs each connection with an H2 in-memory database.
 */
package com.zenriza.ui.sql.editors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stambia.md.MdNode;
import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.sql.IConnectionProvider;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

class ControlerTest {

	/**
	 * Builds a dynamic proxy that answers each call through the given function by method name. A
	 * null answer is replaced by the zero value of the return type, so methods that return
	 * primitives give 0 or false instead of failing on null.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object value = answer.apply(method.getName(), args);
			return value != null ? value : MethodHandles.zero(method.getReturnType()).invoke();
		});
	}

	/** Starts the designer's bundle on a service registry that holds only the given connection provider. */
	private static void startDesigner(IConnectionProvider provider) throws Exception {
		// The reference answers every call with a default value and is only compared by identity
		// below.
		ServiceReference<?> reference = proxy(ServiceReference.class, (name, args) -> null);
		// The bundle and the context refer to each other, so the context is stored in an array
		// that the bundle's lambda reads after it is filled.
		BundleContext[] context = new BundleContext[1];
		Bundle bundle = proxy(Bundle.class, (name, args) -> name.equals("getBundleContext") ? context[0] : null);
		context[0] = proxy(BundleContext.class, (name, args) -> switch (name) {
		case "getBundle" -> bundle;
		// Only a lookup by the provider interface's name finds the reference, and only that
		// reference yields the provider.
		case "getServiceReference" -> IConnectionProvider.class.getName().equals(args[0]) ? reference : null;
		case "getService" -> args[0] == reference ? provider : null;
		default -> null;
		});
		new Activator().start(context[0]);
	}

	@Test
	void changingTheAutocommitModeReopensTheConnection() throws Exception {
		SQLException down = new SQLException("server down");
		List<Connection> opened = new ArrayList<>();
		startDesigner(new IConnectionProvider() {
			@Override
			public IConnectionDescriptor getConnectionDescriptor(MdNode server) {
				return null;
			}

			@Override
			public Connection createJDBCConnection(IConnectionDescriptor desc) throws Exception {
				// The first two requests succeed and the third throws this exact exception
				// instance.
				if (opened.size() == 2) {
					throw down;
				}
				opened.add(DriverManager.getConnection("jdbc:h2:mem:controler"));
				return opened.get(opened.size() - 1);
			}
		});
		Controler controler = new Controler(null);
		// The first request opens connection 0 with autocommit on. Switching to off opens
		// connection 1 and closes connection 0.
		assertTrue(controler.getConnection(true).getAutoCommit());
		assertFalse(controler.getConnection(false).getAutoCommit());
		assertTrue(opened.get(0).isClosed());

		// the reopening fails: its error is the one told
		assertSame(down, assertThrows(SQLException.class, () -> controler.getConnection(true)));
		assertTrue(opened.get(1).isClosed());
	}

}
