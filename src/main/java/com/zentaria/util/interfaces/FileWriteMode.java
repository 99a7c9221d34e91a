package com.zentaria.util.interfaces;

/**
 * How a file is written through FileManagerUtil.
 */
public enum FileWriteMode {
	DEFAULT
}
