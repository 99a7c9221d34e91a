/*
 * Holds a process-wide set of allowed permission kinds and a switch for external code, as static
 * state guarded by the class lock. A kind counts as granted only when the switch is on and the
 * kind is in the applied set. The allow, deny, enable and disable calls write to the applied state
 * directly. While an update is open they write instead to a pending copy, which the outermost
 * endPolicyUpdate applies in one step. Each endPolicyUpdate must pair with an earlier
 * beginPolicyUpdate.
 */
package com.zentaria.util.classes;

import java.util.EnumSet;
import java.util.Set;

/**
 * What code that the user runs in the program (methods, Java libraries) may do. Changes are made
 * between beginPolicyUpdate and endPolicyUpdate, and take effect together at the end.
 */
public class PermissionPolicy {

    /** The kinds of permission that the policy grants or denies. */
    public enum Kind { FILE, NET, PROPERTY, REFLECT, RUNTIME, SECURITY, SOCKET }

    private static final Set<Kind> allowed = EnumSet.noneOf(Kind.class);
    private static boolean externalEnabled;
    /**
     * Non-null only while an update is open; set and setExternal use that to choose where they
     * write.
     */
    private static Set<Kind> pending;
    private static boolean pendingExternal;
    /**
     * Nesting depth of updates: only the first begin copies the state, and only the last end
     * applies it.
     */
    private static int updates;

    public static synchronized void beginPolicyUpdate() {
        if (updates++ == 0) {
            pending = EnumSet.copyOf(allowed);
            pendingExternal = externalEnabled;
        }
    }

    public static synchronized void endPolicyUpdate() {
        // For example, begin, begin, allowFilePermission, end leaves FILE unapplied; the second
        // end copies it into allowed, which is final and so is refilled in place.
        if (--updates == 0) {
            allowed.clear();
            allowed.addAll(pending);
            externalEnabled = pendingExternal;
            pending = null;
        }
    }

    /**
     * @return whether the permission is granted: external code is enabled and the kind allowed
     */
    public static synchronized boolean isAllowed(Kind kind) {
        // Reads only the applied state, so changes pending in an open update are not seen yet.
        return externalEnabled && allowed.contains(kind);
    }

    private static synchronized void set(Kind kind, boolean allow) {
        Set<Kind> target = pending != null ? pending : allowed;
        if (allow) {
            target.add(kind);
        } else {
            target.remove(kind);
        }
    }

    private static synchronized void setExternal(boolean enable) {
        if (pending != null) {
            pendingExternal = enable;
        } else {
            externalEnabled = enable;
        }
    }

    public static void enableExternalPermissions() { setExternal(true); }
    public static void disableExternalPermissions() { setExternal(false); }
    public static void allowFilePermission() { set(Kind.FILE, true); }
    public static void denyFilePermission() { set(Kind.FILE, false); }
    public static void allowNetPermission() { set(Kind.NET, true); }
    public static void denyNetPermission() { set(Kind.NET, false); }
    public static void allowPropertyPermission() { set(Kind.PROPERTY, true); }
    public static void denyPropertyPermission() { set(Kind.PROPERTY, false); }
    public static void allowReflectPermission() { set(Kind.REFLECT, true); }
    public static void denyReflectPermission() { set(Kind.REFLECT, false); }
    public static void allowRuntimePermission() { set(Kind.RUNTIME, true); }
    public static void denyRuntimePermission() { set(Kind.RUNTIME, false); }
    public static void allowSecurityPermission() { set(Kind.SECURITY, true); }
    public static void denySecurityPermission() { set(Kind.SECURITY, false); }
    public static void allowSocketPermission() { set(Kind.SOCKET, true); }
    public static void denySocketPermission() { set(Kind.SOCKET, false); }
}
