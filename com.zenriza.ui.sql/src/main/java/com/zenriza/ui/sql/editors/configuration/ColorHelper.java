/*
 * Keeps one SWT Color for each RGB value, built on the current display the first time that value
 * is asked for, and holds the RGB values used for comments, strings, keywords and plain text.
 */
package com.zenriza.ui.sql.editors.configuration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colors of the SQL text.
 */
public class ColorHelper {

	public static final RGB COMMENT = new RGB(63, 127, 95);
	public static final RGB STRING = new RGB(42, 0, 255);
	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	private static final Map<RGB, Color> colors = new HashMap<>();

	public static Color getColor(RGB rgb) {
		// SWT's RGB compares its three components in equals, so two separate RGB objects with
		// equal values share one cached Color.
		return colors.computeIfAbsent(rgb, c -> new Color(Display.getCurrent(), c));
	}

}
