package com.zentaria.nativeutil.data;

/**
 * An event of an external process, handed to an ExternalProcessEventHandler.
 */
public class ExternalProcessEvent {
}
