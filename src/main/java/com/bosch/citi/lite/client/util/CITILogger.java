package com.bosch.citi.lite.client.util;

import java.util.logging.Logger;

public class CITILogger {

	private CITILogger() {
	}

	/**
	 * Frame 0 is Thread.getStackTrace itself; frame 1 is this class's initializer, which names the
	 * logger.
	 */
	public static final Logger LOGGER = Logger.getLogger(Thread.currentThread().getStackTrace()[1].getClassName());
}
