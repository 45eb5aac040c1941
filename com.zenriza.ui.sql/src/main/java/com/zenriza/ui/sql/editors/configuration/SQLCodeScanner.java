/*
 * Builds the token scanner that colors SQL code. Every dictionary keyword gets the bold keyword
 * color, and any other word or character gets the default color. Whitespace is passed over first,
 * so it never reaches the word rule.
 */
package com.zenriza.ui.sql.editors.configuration;

import com.zenriza.ui.sql.ISQLDictionary;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Colors the keywords of the dictionary in SQL code, whatever their case.
 */
public class SQLCodeScanner extends RuleBasedScanner {

	public SQLCodeScanner(ISQLDictionary dictionary) {
		// Every keyword shares this one token, so every keyword is drawn in the same bold color.
		IToken keyword = new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.KEYWORD), null, SWT.BOLD));
		IToken other = new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.DEFAULT)));

		// Words are runs of Java identifier characters, so "Selection" is read as one word and
		// does not match SELECT. The trailing true makes the match ignore case. A word not in the
		// dictionary gets the default token.
		WordRule words = new WordRule(new IWordDetector() {

			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, other, true);
		for (String word : dictionary.getKeywords()) {
			words.addWord(word, keyword);
		}
		// The whitespace rule comes first so blanks give a whitespace token with no color. In the
		// test, the gaps between words show a null foreground.
		setRules(new IRule[] { new WhitespaceRule(Character::isWhitespace), words });
		// Covers characters that no rule matches, such as punctuation and digits.
		setDefaultReturnToken(other);
	}

}
