/*
 * Splits SQL text into partitions of line comments, block comments and quoted strings; all
 * remaining text falls in the document's default partition. The three type names are what a
 * partitioner must be given as its legal content types.
 */
package com.zenriza.ui.sql.editors.configuration;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits the SQL text into strings, comments and code.
 */
public class SQLPartitionScanner extends RuleBasedPartitionScanner {

	/**
	 * These strings are the partition types that the test hands to FastPartitioner, so renaming
	 * one means changing every place that lists them.
	 */
	public static final String STRING = "string"; //$NON-NLS-1$
	public static final String COMMENT_SINGLE_LINE = "comment.singleLine"; //$NON-NLS-1$
	public static final String COMMENT_MULTI_LINE = "comment.multiLine"; //$NON-NLS-1$

	public SQLPartitionScanner() {
		setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("--", new Token(COMMENT_SINGLE_LINE)), //$NON-NLS-1$
				new MultiLineRule("/*", "*/", new Token(COMMENT_MULTI_LINE), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("'", "'", new Token(STRING)) }); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
