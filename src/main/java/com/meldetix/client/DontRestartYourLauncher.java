/*
 * Mod entry point: exposes the mod id and a shared logger, and its initializer only logs a
 * greeting.
 */
package com.meldetix.client;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DontRestartYourLauncher implements ModInitializer {
	public static final String MOD_ID = "dryl";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Hello Fabric world!");
	}
}
