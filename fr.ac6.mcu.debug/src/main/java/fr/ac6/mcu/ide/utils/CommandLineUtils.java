package fr.ac6.mcu.ide.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Command line helpers.
 */
public class CommandLineUtils {

	/**
	 * Splits a command line on white space; a double-quoted group is one argument, without its
	 * quotes. For example <code>"/opt/my tools/openocd" -f x</code> gives
	 * <code>/opt/my tools/openocd</code>, <code>-f</code> and <code>x</code>.
	 */
	public static String[] argumentsToArray(String commandLine) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = new StringBuilder();
		boolean inQuotes = false;
		boolean inArg = false;
		for (char c : commandLine.toCharArray()) {
			// A quote toggles quoting and is dropped, but it starts an argument, so "" alone gives
			// one empty argument. Quotes cannot be escaped.
			if (c == '"') {
				inQuotes = !inQuotes;
				inArg = true;
			} else if (Character.isWhitespace(c) && !inQuotes) {
				if (inArg) {
					args.add(arg.toString());
					arg.setLength(0);
					inArg = false;
				}
			} else {
				arg.append(c);
				inArg = true;
			}
		}
		// An unclosed quote puts the rest of the line into the last argument.
		if (inArg) {
			args.add(arg.toString());
		}
		return args.toArray(new String[0]);
	}

	public static boolean containsWhitespace(String s) {
		return s.chars().anyMatch(Character::isWhitespace);
	}

	/**
	 * @return the executable of the command line, or <code>null</code> for an empty command line.
	 */
	public static IPath commandStringToIPath(String command) {
		String[] args = argumentsToArray(command);
		// Blank or all-white-space input gives null.
		return args.length == 0 ? null : IPath.fromOSString(args[0]);
	}
}
