package com.zentaria.util.interfaces;

/**
 * How a file is accessed through FileManagerUtil.
 */
public enum FileAccessMode {
	DEFAULT
}
