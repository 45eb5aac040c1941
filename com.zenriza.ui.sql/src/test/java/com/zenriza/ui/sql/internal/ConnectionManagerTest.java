/*
 * Reads server nodes from the test resource metadata.xml and checks the connection descriptor
 * built for each. One node takes its values as they are, and the other checks that named
 * expressions override the defaults and that a password which cannot be decrypted is kept as
 * written.
 */
package com.zenriza.ui.sql.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stambia.md.MdNode;
import com.zenriza.ui.sql.IConnectionProvider.IConnectionDescriptor;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectionManagerTest {

	/**
	 * Loads the metadata file and takes the first node whose name attribute equals the given
	 * server name.
	 */
	private static IConnectionDescriptor describe(String server) throws Exception {
		MdNode metadata = MdNode.load(new File(ConnectionManagerTest.class.getResource("/metadata.xml").toURI()));
		return new ConnectionManager().getConnectionDescriptor(metadata.selectNodes("//node[@name='" + server + "']").get(0));
	}

	@Test
	void describesAServerNode() throws Exception {
		IConnectionDescriptor descriptor = describe("plain");
		assertEquals("org.h2.Driver", descriptor.getDriverClassName());
		assertEquals("h2", descriptor.getModule());
		assertEquals("jdbc:h2:mem:plain", descriptor.getUrl());
		assertEquals("sa", descriptor.getUsername());
		assertEquals("secret", descriptor.getPassword());
		assertEquals(Map.of("DB_CLOSE_DELAY", "-1"), descriptor.getProperties());
	}

	@Test
	void namedExpressionsOverrideTheDefaults() throws Exception {
		IConnectionDescriptor descriptor = describe("custom");
		assertEquals("org.custom.Driver", descriptor.getDriverClassName());
		assertEquals("drivers", descriptor.getModule());
		// The URL placeholder is returned unresolved.
		assertEquals("${DB_URL}", descriptor.getUrl());
		// a password that can't be decrypted is kept as it is
		assertEquals("not base64!", descriptor.getPassword());
		// The properties combine the value from the named expression with the extra entries.
		assertEquals(Map.of("FROM_EXPRESSION", "2", "EXTRA", "3", "MORE", "4"), descriptor.getProperties());
	}

}
