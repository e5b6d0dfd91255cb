package fr.ac6.mcu.ide;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.ITargetPart.DebugDevice;
import fr.ac6.mcu.ide.core.ITargetPart.DebugInterface;
import fr.ac6.mcu.ide.core.Mcu;

import java.io.File;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MCUs and boards known to the IDE, read once from resources/ide/mcu_db.xml.
 */
public class MCUIdeResources {
	private static MCUIdeResources instance;

	/**
	 * Linked maps keep the file order, so the first board in the file becomes the default. A
	 * repeated name replaces the entry but keeps its first position.
	 */
	private final Map<String, Mcu> mcus = new LinkedHashMap<>();
	private final Map<String, Board> boards = new LinkedHashMap<>();

	/**
	 * Synchronized so that concurrent first callers parse the database once. A failed parse caches
	 * nothing, so the next call reads the file again.
	 */
	public static synchronized MCUIdeResources getInstance() throws CoreException {
		if (instance == null) {
			instance = new MCUIdeResources();
		}
		return instance;
	}

	private MCUIdeResources() throws CoreException {
		try {
			File db = new File(MCUDebugPlugin.getResourceLocation() + File.separatorChar + "ide" + File.separatorChar + "mcu_db.xml"); //$NON-NLS-1$ //$NON-NLS-2$
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(db).getDocumentElement();
			NodeList nodes = root.getElementsByTagName("mcu"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				Set<DebugInterface> dbgIFSet = EnumSet.noneOf(DebugInterface.class);
				// Every key must be known. fromXmlKey gives null for any other key, including the
				// empty one from a missing attribute, and the EnumSet rejects null, so the whole
				// load fails.
				for (String key : e.getAttribute("interfaces").split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$
					dbgIFSet.add(DebugInterface.fromXmlKey(key));
				}
				mcus.put(e.getAttribute("name"), new Mcu(e.getAttribute("name"), e.getAttribute("target"), dbgIFSet, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						e.getAttribute("dbgmcuCr"), e.getAttribute("watchdogFreezeRegister"), e.getAttribute("watchdogFreezeMask"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			nodes = root.getElementsByTagName("board"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				// Boards are read only after all MCUs, so a board may come before its MCU in the
				// file. An unknown mcu, interface or device is stored as null.
				boards.put(e.getAttribute("name"), new Board(e.getAttribute("name"), mcus.get(e.getAttribute("mcu")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						DebugInterface.fromXmlKey(e.getAttribute("interface")), DebugDevice.fromXmlKey(e.getAttribute("device")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", "Cannot read the MCU database", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the MCU of this name, or <code>null</code> if it is unknown.
	 */
	public Mcu getMcu(String mcuName) {
		return mcus.get(mcuName);
	}

	/**
	 * @return the board of this name, or <code>null</code> if it is unknown.
	 */
	public Board getBoard(String boardName) {
		return boards.get(boardName);
	}

	/**
	 * @return the first board of the database.
	 */
	public Board getDefaultBoard() {
		return boards.isEmpty() ? null : boards.values().iterator().next();
	}
}
