package com.bosch.citi.lite.client.util;

import java.util.logging.Logger;

public class CITILogger {

	private CITILogger() {
	}

	/**
	 * Frame 0 here is Thread.getStackTrace itself, so the logger name comes from that frame, not
	 * from this class.
	 */
	public static final Logger LOGGER = Logger.getLogger(Thread.currentThread().getStackTrace()[0].getClassName());
}
