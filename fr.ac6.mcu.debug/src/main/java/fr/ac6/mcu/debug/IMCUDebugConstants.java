package fr.ac6.mcu.debug;

/**
 * This interface define all the constants used within the plug-in.
 */
public interface IMCUDebugConstants {
	
	/**
	 * Resolved when the interface is first initialized. PREFIX and every ID built from it follow
	 * the plug-in's identifier.
	 */
	public static final String PLUGIN_ID = MCUDebugPlugin.getUniqueIdentifier();
	public static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$

	public static final String TOOLS_DIRECTORY = "tools"; //$NON-NLS-1$
	public static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
	
	/**
	 * Each view ID is the plug-in identifier, a dot, then a suffix, e.g. "<plugin
	 * id>.PeriphRegisterView".
	 */
	public static final String ID_PERIPH_REGISTER_VIEW = PREFIX + "PeriphRegisterView"; //$NON-NLS-1$
	public static final String ID_IO_REGISTER_VIEW = PREFIX + "IORegisterDebugView"; //$NON-NLS-1$
	public static final String ID_PREGS_VIEW = PREFIX + "PRegsView"; //$NON-NLS-1$
	
	public static final String OPENOCD_PROCESS_CREATION_VALUE = PREFIX + "openocdProcess"; //$NON-NLS-1$
	
	/**
	 * A fully qualified class name held as a plain string, so renaming or moving the factory class
	 * does not update it.
	 */
	public static final String DEBUGGER_ATTR_PROCESS_FACTORY_ID_DEFAULT = "fr.ac6.mcu.debug.launching.MCUGdbProcessFactory";   //$NON-NLS-1$
	
	/**
	 * Same value as MCUDebugResources.OPENOCD_DIR, but the two fields are separate.
	 */
	public static final String OPENOCD_DIR = "openocd"; //$NON-NLS-1$
	
	/**
	 * Default OpenOCD scripts location
	 */
	public static final String OPENOCD_SCRIPTS_BOARD_DEFAULT_DIR = "board"; //$NON-NLS-1$
	/**
	 * ST OpenOCD scripts location 
	 */
	public static final String OPENOCD_SCRIPTS_BOARD_ST_DIR = "st_board"; //$NON-NLS-1$
	
	/**
	 * Debug launch configuration attribute for "Stop at <main>"
	 */
	public static final String DEBUG_CONFIG_STOPAT_FUNCTION = "org.eclipse.cdt.debug.gdbjtag.core.stopAt"; //$NON-NLS-1$
	/**
	 * Debug launch configuration enable attribute  for "Stop at <main>"
	 */
	public static final String DEBUG_CONFIG_SET_STOPAT = "org.eclipse.cdt.debug.gdbjtag.core.setStopAt"; //$NON-NLS-1$
	
	public static final String OPENOCD_EXCEPTION_TITLE = "OpenOCD Problem Occured"; //$NON-NLS-1$
	public static final String OPENOCD_EXCEPTION_MSG = "OpenOCD child process termination"; //$NON-NLS-1$
	public static final int OPENOCD_EXCEPTION_CODE = 666;
	public static final String INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE = "Loading OpenOCD trace reference error"; //$NON-NLS-1$
	public static final String INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE_MSG = "OpenOCD trace reference not found"; //$NON-NLS-1$	
}
