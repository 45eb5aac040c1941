/*
 * Checks that the completion processor proposes table names for a partial word, and the columns of
 * a table after "TABLE.". In both cases the prefix is matched regardless of case, and applying a
 * proposal replaces the typed prefix. The dictionary is built from small items with a label and
 * children.
 */
package com.zenriza.ui.sql.editors.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.SQLDictionary;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class SQLCompletionProcessorTest {

	/**
	 * Builds a dictionary entry with a label, child entries and no data.
	 */
	private static ISQLDictionary.Item item(String label, ISQLDictionary.Item... children) {
		return new ISQLDictionary.Item() {
			public String getLabel() {
				return label;
			}

			public List<ISQLDictionary.Item> getChildren() {
				return List.of(children);
			}

			public Object getData() {
				return null;
			}
		};
	}

	@Test
	void proposesTablesThenTheirColumns() {
		SQLDictionary dictionary = new SQLDictionary();
		dictionary.addItem(item("CUSTOMER", item("ID"), item("NAME"), item("NOTE")));
		dictionary.addItem(item("ORDERS", item("NUMBER")));
		Shell shell = new Shell(Display.getDefault());
		try {
			TextViewer viewer = new TextViewer(shell, SWT.NONE);
			Document document = new Document("SELECT * FROM cus");
			viewer.setDocument(document);
			SQLCompletionProcessor processor = new SQLCompletionProcessor(dictionary);
			// Lowercase "cus" still matches CUSTOMER, and ORDERS is not proposed.
			ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, document.getLength());
			assertArrayEquals(new String[] { "CUSTOMER" }, Stream.of(proposals).map(ICompletionProposal::getDisplayString).toArray());
			// Applying the proposal replaces the typed prefix "cus" with the full name.
			proposals[0].apply(document);
			assertEquals("SELECT * FROM CUSTOMER", document.get());

			document.set("SELECT CUSTOMER.N");
			proposals = processor.computeCompletionProposals(viewer, document.getLength());
			// After "CUSTOMER." only that table's columns starting with N are proposed, in
			// dictionary order; ID is left out.
			assertArrayEquals(new String[] { "NAME", "NOTE" }, Stream.of(proposals).map(ICompletionProposal::getDisplayString).toArray());
			proposals[0].apply(document);
			assertEquals("SELECT CUSTOMER.NAME", document.get());
		} finally {
			shell.dispose();
		}
	}

}
