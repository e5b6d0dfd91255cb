package fr.ac6.mcu.debug.utils.externalprocess;

/**
 * Holds shared constants for the external process classes.
 */
public class ExternalProcessConstants {

	/**
	 * Types of stream of an external process
	 */
	static public enum StreamType {STDOUT, STDERR};
}
