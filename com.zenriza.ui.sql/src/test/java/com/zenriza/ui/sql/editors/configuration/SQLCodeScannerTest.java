/*
 * Checks that the partition scanner cuts SQL text into string, line-comment and block-comment
 * regions, and that the code scanner colors dictionary keywords in any case. The keyword test
 * compares the foreground colors of the first five tokens against ColorHelper's cached colors.
 */
package com.zenriza.ui.sql.editors.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenriza.ui.sql.SQLDictionary;

import java.util.stream.Stream;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class SQLCodeScannerTest {

	@Test
	void partitionsStringsAndComments() {
		// The "--" inside the string stays in the string, and the quote inside the block comment
		// stays in the comment. The line comment takes its newline, so the block comment follows
		// it with no default region between.
		Document document = new Document("SELECT 'a -- b' -- c\n/* 'd'\n */ x");
		FastPartitioner partitioner = new FastPartitioner(new SQLPartitionScanner(), new String[] { "string", "comment.singleLine", "comment.multiLine" });
		partitioner.connect(document);
		ITypedRegion[] regions = partitioner.computePartitioning(0, document.getLength());
		// "__dftl_partition_content_type" is the document's default content type, used for text
		// that no rule claims.
		assertArrayEquals(new String[] { "__dftl_partition_content_type", "string", "__dftl_partition_content_type", "comment.singleLine",
				"comment.multiLine", "__dftl_partition_content_type" }, Stream.of(regions).map(ITypedRegion::getType).toArray());
		assertEquals("'a -- b'", document.get().substring(regions[1].getOffset(), regions[1].getOffset() + regions[1].getLength()));
	}

	@Test
	void coloursKeywordsWhateverTheirCase() {
		// Creates the display on this thread, so the scanner's ColorHelper finds a current display
		// when it builds its colors.
		Display.getDefault();
		Document document = new Document("select Selection FROM");
		SQLCodeScanner scanner = new SQLCodeScanner(new SQLDictionary());
		scanner.setRange(document, 0, document.getLength());
		// The five tokens are "select", a blank, "Selection", a blank and "FROM". Blanks carry no
		// TextAttribute, which gives null.
		Object[] colours = new Object[5];
		for (int i = 0; i < colours.length; i++) {
			IToken token = scanner.nextToken();
			colours[i] = token.getData() instanceof TextAttribute ? ((TextAttribute) token.getData()).getForeground() : null;
		}
		Object keyword = ColorHelper.getColor(ColorHelper.KEYWORD);
		Object other = ColorHelper.getColor(ColorHelper.DEFAULT);
		assertArrayEquals(new Object[] { keyword, null, other, null, keyword }, colours);
	}

}
