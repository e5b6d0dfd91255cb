package fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model;

/**
 * A probe seen by the ST-LINK server: its ID (serial number), the USB key the server knows it by,
 * and its description.
 */
public record STLinkModel(String id, String usbKey, String description) {

	/**
	 * Get-style accessors beside the record's own id(), usbKey() and description().
	 */
	public String getID() {
		return id;
	}

	public String getUsb_key() {
		return usbKey;
	}

	public String getDescription() {
		return description;
	}
}
