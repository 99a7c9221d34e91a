package com.zentaria.util.classes;

import java.security.BasicPermission;

/**
 * Permissions of the program's code, checked against the installed security manager; with none
 * installed every check passes.
 */
public final class CsPermission extends BasicPermission {

	private static final long serialVersionUID = 1L;

	public static final CsPermission PRIVILEGED = new CsPermission("privileged");
	public static final CsPermission RUN_EXTERNAL_PROCESS = new CsPermission("runExternalProcess");

	private CsPermission(String name) {
		super(name);
	}

	/** Throws SecurityException when the caller lacks the permission. */
	@SuppressWarnings("removal")
	public static void checkPermission(CsPermission permission) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(permission);
	}

	/** Throws SecurityException when the caller may not run privileged code of the given kind. */
	public static void checkAccess(CsPermission permission) {
		checkPermission(permission);
	}
}
