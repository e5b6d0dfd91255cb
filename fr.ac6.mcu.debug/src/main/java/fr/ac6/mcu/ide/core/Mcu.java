package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.core.ITargetPart.DebugInterface;

import java.util.Set;

/**
 * An MCU: its OpenOCD target script, its debug interfaces and its debug MCU registers (low-power
 * debug control, and the register and bits that stop its watchdogs while the core is halted).
 */
public class Mcu {
	private final String name;
	private final String targetScript;
	private final Set<DebugInterface> dbgIFSet;
	private final String dbgmcuCr;
	private final String watchdogFreezeRegister;
	private final String watchdogFreezeMask;

	/**
	 * Register values are kept as the strings read from the database, unparsed; a missing
	 * attribute arrives as an empty string, not null. dbgIFSet is stored and returned as given,
	 * not copied.
	 */
	public Mcu(String name, String targetScript, Set<DebugInterface> dbgIFSet, String dbgmcuCr, String watchdogFreezeRegister, String watchdogFreezeMask) {
		this.name = name;
		this.targetScript = targetScript;
		this.dbgIFSet = dbgIFSet;
		this.dbgmcuCr = dbgmcuCr;
		this.watchdogFreezeRegister = watchdogFreezeRegister;
		this.watchdogFreezeMask = watchdogFreezeMask;
	}

	public String getName() {
		return name;
	}

	public String getTargetScript() {
		return targetScript;
	}

	public Set<DebugInterface> getDbgIFSet() {
		return dbgIFSet;
	}

	public String getDbgmcuCr() {
		return dbgmcuCr;
	}

	public String getWatchdogFreezeRegister() {
		return watchdogFreezeRegister;
	}

	public String getWatchdogFreezeMask() {
		return watchdogFreezeMask;
	}
}
