/*
 * Enum names serve as tab tags for MainActivity and TabChangeListener.
 */
package com.dranenor.speedtest.softfacade;

enum Tab {
	Test,
	Tools,

	Results,
	Info,
}
