/*
 * Holds dictionary items in insertion order and a keyword set seeded from the SQL keyword and
 * function tables; lookup by label ignores case.
 */
package com.zenriza.ui.sql;

import com.zenriza.ui.sql.internal.KeyWords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class SQLDictionary implements ISQLDictionary {

	private List<Item> items = new ArrayList<>();
	/**
	 * A set, so a word present in both source arrays is stored once.
	 */
	private Set<String> keyWords = new HashSet<>();

	public SQLDictionary() {
		keyWords.addAll(Arrays.asList(KeyWords.fgKeywords));
		keyWords.addAll(Arrays.asList(KeyWords.sqlFunctions));
	}

	@Override
	public Collection<ISQLDictionary.Item> getItems() {
		return items;
	}

	@Override
	public Collection<String> getKeywords() {
		return keyWords;
	}

	@Override
	public void addItem(ISQLDictionary.Item item) {
		items.add(item);
	}

	@Override
	public ISQLDictionary.Item getItem(String label) {
		// Matches ignoring case, so looking up customers finds an item labelled CUSTOMERS; yields
		// null when nothing matches.
		Optional<Item> r = items.stream().filter(i -> i.getLabel().equalsIgnoreCase(label)).findAny();
		if (r.isPresent()) {
			return r.get();
		}
		return null;
	}

}
