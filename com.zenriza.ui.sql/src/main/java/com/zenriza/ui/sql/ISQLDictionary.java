/*
 * Store of labelled tree items with children and data, plus a keyword set and a lookup of an item
 * by table name.
 */
package com.zenriza.ui.sql;

import java.util.Collection;
import java.util.List;

public interface ISQLDictionary {

	public interface Item {
		public String getLabel();

		public List<Item> getChildren();

		public Object getData();
	}

	public abstract Collection<Item> getItems();

	public abstract void addItem(Item item);

	public Collection<String> getKeywords();
	
	Item getItem(String tablename);

}
