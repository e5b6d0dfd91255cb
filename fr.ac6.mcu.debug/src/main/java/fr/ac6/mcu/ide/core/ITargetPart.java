package fr.ac6.mcu.ide.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parts of a debug target: the debug interfaces (wire protocols) and the debug devices (probes).
 */
public interface ITargetPart {

	/**
	 * Debug interface between the probe and the MCU, with the clock frequencies (kHz) the probe
	 * supports on it.
	 */
	public static enum DebugInterface {
		/**
		 * Arguments: XML key, label, OpenOCD transport, then the transport used when the probe is
		 * shared. Frequencies are in kHz, listed from fastest to slowest, and the set keeps that
		 * order.
		 */
		SWD("swd", "SWD", "hla_swd", "dapdirect_swd", 4000d, 1800d, 950d, 480d, 240d, 125d, 100d, 50d, 25d, 15d, 5d), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		JTAG("jtag", "JTAG", "hla_jtag", "dapdirect_jtag", 9000d, 4500d, 2250d, 1125d, 562d, 281d, 140d); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String xmlKey;
		private final String decorationLabel;
		private final String transport;
		private final String shareableTransport;
		private final Set<Double> supportedFrequencySet;

		private DebugInterface(String xmlKey, String decorationLabel, String transport, String shareableTransport, Double... frequencies) {
			this.xmlKey = xmlKey;
			this.decorationLabel = decorationLabel;
			this.transport = transport;
			this.shareableTransport = shareableTransport;
			// A repeated frequency is kept once, and callers cannot change the set.
			this.supportedFrequencySet = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(frequencies)));
		}

		public static DebugInterface getDefault() {
			return SWD;
		}

		/**
		 * @return the interface of this key, or <code>null</code> for an unknown key.
		 */
		public static DebugInterface fromXmlKey(String xmlKey) {
			for (DebugInterface dbgIf : values()) {
				// Case is ignored, so "SWD" in the database matches. A null key matches nothing
				// and gives null.
				if (dbgIf.xmlKey.equalsIgnoreCase(xmlKey)) {
					return dbgIf;
				}
			}
			return null;
		}

		/**
		 * @return "4 MHz" for 4000 kHz, "950 kHz" for 950 kHz.
		 */
		public static String getReadableFrequency(Double frequency) {
			// A null frequency throws on unboxing. Up to three decimals are kept and trailing
			// zeros are dropped: 1800 gives "1.8 MHz", 562 gives "562 kHz". The decimal separator
			// follows the default locale.
			if (frequency >= 1000d) {
				return new java.text.DecimalFormat("0.###").format(frequency / 1000d) + " MHz"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new java.text.DecimalFormat("0.###").format(frequency) + " kHz"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getXmlKey() {
			return xmlKey;
		}

		public String getDecorationLabel() {
			return decorationLabel;
		}

		/**
		 * @return the OpenOCD transport of this interface, through the ST-LINK server when shared.
		 */
		public String getTransport(boolean shareable) {
			return shareable ? shareableTransport : transport;
		}

		public Set<Double> getSupportedFrequencySet() {
			return supportedFrequencySet;
		}

		public Double getMaxSupportedFrequency() {
			// The largest value, not the first one: 4000 for SWD, 9000 for JTAG.
			return Collections.max(supportedFrequencySet);
		}
	}

	/**
	 * Debug probe, with its OpenOCD interface script.
	 */
	public static enum DebugDevice {
		STLINK_V2("stlink-v2", "interface/stlink.cfg"), //$NON-NLS-1$ //$NON-NLS-2$
		STLINK_V2_1("stlink-v2-1", "interface/stlink.cfg"), //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * All ST-LINK versions share one OpenOCD script; only the key tells them apart.
		 */
		STLINK_V3("stlink-v3", "interface/stlink.cfg"); //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * Interface script of every ST-LINK when it is shared through the ST-LINK server.
		 */
		public static final String SHAREABLE_INTERFACE_SCRIPT = "interface/stlink-dap.cfg"; //$NON-NLS-1$

		private final String xmlKey;
		private final String interfaceScript;

		private DebugDevice(String xmlKey, String interfaceScript) {
			this.xmlKey = xmlKey;
			this.interfaceScript = interfaceScript;
		}

		public static DebugDevice getDefault() {
			return STLINK_V2_1;
		}

		/**
		 * @return the device of this key, or <code>null</code> for an unknown key.
		 */
		public static DebugDevice fromXmlKey(String xmlKey) {
			for (DebugDevice device : values()) {
				if (device.xmlKey.equalsIgnoreCase(xmlKey)) {
					return device;
				}
			}
			return null;
		}

		public String getXmlKey() {
			return xmlKey;
		}

		public String getInterfaceScript(boolean shareable) {
			return shareable ? SHAREABLE_INTERFACE_SCRIPT : interfaceScript;
		}
	}

	/**
	 * Device keys stored by older configurations, each mapped to its current device.
	 */
	public static enum DebugDeviceLegacy {
		ST_LINK_V2("ST-LinkV2", DebugDevice.STLINK_V2), //$NON-NLS-1$
		ST_LINK_V2_1("ST-LinkV2-1", DebugDevice.STLINK_V2_1); //$NON-NLS-1$

		private final String xmlKey;
		private final DebugDevice common;

		private DebugDeviceLegacy(String xmlKey, DebugDevice common) {
			this.xmlKey = xmlKey;
			this.common = common;
		}

		/**
		 * @return the legacy device of this key, or <code>null</code> when the key is not a legacy one.
		 */
		public static DebugDeviceLegacy fromXmlKey(String xmlKey) {
			for (DebugDeviceLegacy device : values()) {
				// Case-sensitive, unlike the current keys: only the exact old spelling counts as a
				// legacy key.
				if (device.xmlKey.equals(xmlKey)) {
					return device;
				}
			}
			return null;
		}

		public DebugDevice getCommon() {
			return common;
		}
	}
}
