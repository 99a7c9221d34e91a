/*
 * Collects the flags, client/server type, texts and visibility rule of one preference through
 * chained setters that return this object. Several readers combine flags: forced takes precedence
 * in isHidden2, isLocked and isSystem, and isTransientOnly weighs sessionOnly against persisted. A
 * subclass can switch on isVisibleByDefault, and cloneInfo makes a field-by-field copy.
 */
package com.zentaria.nativeutil.preferences;

/**
 * Contains attributes for a single preference.
 */
public class PreferenceInfo implements Cloneable {

    private String key;
    private boolean hidden;
    private boolean readOnly;
    private boolean forced;
    private boolean hiddenWhenDisabled;
    private boolean persisted;
    private boolean sessionOnly;
    private boolean system;
    private boolean serverSynced;
    private boolean clientOnly;
    private boolean restartRequired;
    private boolean advanced;
    private boolean skipExport;

    /**
     * Every new info starts as CLIENT until a setter changes it.
     */
    private ClientServerType clientServerType = ClientServerType.CLIENT;
    private VisibilityRule visibilityRule;

    private String description;
    private String helpUrl;


    /**
     * Flag setters can only switch a flag on; no method here clears one, so a chain such as
     * setHidden().setForced() cannot be reversed on the same object.
     */
    public PreferenceInfo setHidden() {
        this.hidden = true;
        return this;
    }

    /**
     * Fluent forms used when registering preferences.
     */
    public PreferenceInfo hide() {
        return setHidden();
    }

    public PreferenceInfo hidden() {
        return setHidden();
    }

    public PreferenceInfo systemProperty(String key) {
        return setKey(key);
    }

    public PreferenceInfo clientServerType(ClientServerType clientServerType) {
        return setClientServerType(clientServerType);
    }

    /**
     * A change takes effect after a restart: the preference is protected, so needRestart reports
     * the change and the setters don't mirror it to its system property.
     */
    public PreferenceInfo requiresRestart() {
        // This sets the persisted flag, not restartRequired, so isRestartRequired stays false and
        // isTransientOnly becomes false even after setSessionOnly.
        return setPersisted();
    }

    /**
     * The preference is left out of an export.
     */
    public PreferenceInfo skipExport() {
        this.skipExport = true;
        return this;
    }

    public boolean isSkipExport() {
        return skipExport;
    }

    /**
     * Marks that describe the preference to the program's settings window; nothing here reads
     * them.
     */
    public PreferenceInfo applyImmediately() {
        return this;
    }

    /**
     * Unlike setAdvanced, this leaves the advanced flag unset, so isAdvanced does not change.
     */
    public PreferenceInfo advanced() {
        return this;
    }

    public PreferenceInfo global() {
        return this;
    }

    public PreferenceInfo perUser() {
        return this;
    }

    public PreferenceInfo serverSide() {
        return this;
    }

    public PreferenceInfo selector() {
        return this;
    }

    public PreferenceInfo experimental() {
        return this;
    }

    public PreferenceInfo affectsGraphics() {
        return this;
    }

    /**
     * Convenience method which takes into account forced restrictions.
     */
    public boolean isHidden2() {
        // The order decides the result. Forced hides even when a rule exists. A rule, given
        // hiddenWhenDisabled as its argument, replaces the hidden flag entirely. For example,
        // setHidden() plus a rule that returns false gives a visible preference.
        if (forced) {
            return true;
        }
        if (visibilityRule != null) {
            return visibilityRule.isHidden(hiddenWhenDisabled);
        }
        return hidden;
    }

    public PreferenceInfo setForced() {
        this.forced = true;
        return this;
    }

    public boolean isForced() {
        return forced;
    }

    public PreferenceInfo setReadOnly() {
        this.readOnly = true;
        return this;
    }

    public PreferenceInfo setHiddenWhenDisabled() {
        this.hiddenWhenDisabled = true;
        return this;
    }

    public PreferenceInfo setAdvanced() {
        this.advanced = true;
        return this;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    /**
     * Convenience method which takes forced into account.
     */
    public boolean isLocked() {
        // Returns true when forced or read-only; forcing alone locks the preference without
        // setReadOnly.
        if (forced) {
            return true;
        }
        return readOnly;
    }

    public PreferenceInfo setSystem() {
        this.system = true;
        return this;
    }

    public boolean isSystem() {
        // A forced preference also counts as a system preference.
        if (forced) {
            return true;
        }
        return system;
    }

    public PreferenceInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    public PreferenceInfo setPersisted() {
        this.persisted = true;
        return this;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public PreferenceInfo setSessionOnly() {
        this.sessionOnly = true;
        return this;
    }

    public boolean isTransientOnly() {
        // True only when sessionOnly is set and persisted is not. setSessionOnly() alone gives
        // true; adding setPersisted() or requiresRestart() gives false.
        if (!isPersisted()) {
            if (sessionOnly) {
                return true;
            }
        }
        return false;
    }

    public PreferenceInfo setServerSynced() {
        this.serverSynced = true;
        return this;
    }

    public boolean isServerSynced() {
        return serverSynced;
    }

    public PreferenceInfo setClientOnly() {
        this.clientOnly = true;
        return this;
    }

    public boolean isClientOnly() {
        return clientOnly;
    }

    public PreferenceInfo setRestartRequired() {
        this.restartRequired = true;
        return this;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public PreferenceInfo setClientServerType(ClientServerType clientServerType) {
        this.clientServerType = clientServerType;
        return this;
    }

    public ClientServerType getClientServerType() {
        return clientServerType;
    }

    public PreferenceInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PreferenceInfo setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
        return this;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public PreferenceInfo setVisibilityRule(VisibilityRule visibilityRule) {
        this.visibilityRule = visibilityRule;
        return this;
    }

    VisibilityRule getVisibilityRule() {
        return visibilityRule;
    }

    /**
     * Indicates that a preference should be visible by default.
     */
    public boolean isVisibleByDefault() {
        // Always false here; VisibleByDefaultPreferenceInfo overrides it to return true.
        return false;
    }

    /**
     * Object.clone copies each field, so the copy shares the same visibility rule object. Since
     * the class is Cloneable, the catch should not run; if it did, null would be returned.
     */
    protected PreferenceInfo cloneInfo() {
        PreferenceInfo info = null;
        try {
            info = (PreferenceInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return info;
    }

    PreferenceInfo self() {
        return this;
    }

    /**
     * Routes the standard clone through cloneInfo, so a subclass that overrides cloneInfo changes
     * clone as well.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneInfo();
    }

    public enum ClientServerType {
        CLIENT,
        SERVER,
        CLIENT_SERVER_INDIVIDUAL,
        CLIENT_SERVER_SYNCHRONIZED,
        DOT_NET_CLIENT,
        DOT_NET_CLIENT_SERVER_INDIVIDUAL,
        SERVER_ONLY
    }


    /**
     * PreferenceInfo.isHidden2 passes hiddenWhenDisabled as the argument, and
     * PreferenceCategory.isVisible passes false.
     */
    @FunctionalInterface
    public interface VisibilityRule {
        boolean isHidden(boolean areRelatedPreferencesEnabled);
    }

}
