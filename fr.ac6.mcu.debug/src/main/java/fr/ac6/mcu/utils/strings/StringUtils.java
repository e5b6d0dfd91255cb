package fr.ac6.mcu.utils.strings;

import java.util.Arrays;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * @return the elements of <code>first</code> followed by those of <code>second</code>.
	 */
	public static String[] join(String[] first, String[] second) {
		// copyOf pads the array with nulls, which arraycopy then fills; neither input is changed.
		String[] joined = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}
}
