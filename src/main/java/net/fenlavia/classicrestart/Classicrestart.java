/*
 * Declares a mod initializer whose onInitialize method does nothing.
 */
package net.fenlavia.classicrestart;

import net.fabricmc.api.ModInitializer;

public class Classicrestart implements ModInitializer {
	@Override
	public void onInitialize() {

	}
}
