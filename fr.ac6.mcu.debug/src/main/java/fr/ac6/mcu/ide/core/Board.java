package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.core.ITargetPart.DebugDevice;
import fr.ac6.mcu.ide.core.ITargetPart.DebugInterface;

/**
 * A board: its MCU and the debug interface and device it is debugged through.
 */
public class Board {
	private final String name;
	private final Mcu mcu;
	private final DebugInterface dbgIF;
	private final DebugDevice dbgDEV;

	/**
	 * Any argument may be null: the database loader passes null for an unknown MCU, interface or
	 * device.
	 */
	public Board(String name, Mcu mcu, DebugInterface dbgIF, DebugDevice dbgDEV) {
		this.name = name;
		this.mcu = mcu;
		this.dbgIF = dbgIF;
		this.dbgDEV = dbgDEV;
	}

	public String getName() {
		return name;
	}

	public Mcu getMcu() {
		return mcu;
	}

	public DebugInterface getDbgIF() {
		return dbgIF;
	}

	public DebugDevice getDbgDEV() {
		return dbgDEV;
	}
}
