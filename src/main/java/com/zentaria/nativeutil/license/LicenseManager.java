/*
 * Wraps LicenseFacade in static calls, and each public entry point first runs ensureInitialized.
 * That fetches the vendor string once, passes it to LicenseChecker and registers a listener that
 * keeps the blocked-feature set in step with the "general.license.blocked" preference. Checkouts
 * go through tryCheckout, which records each success in the shared checkedOutTypes set and also
 * checks out the companion type when one is set. checkoutAny tries alternatives and folds their
 * failures into one LicenseException. updateLicenseSet rebuilds the blocked set from names,
 * preferences or arrays. checkoutOrQueue keeps per-type pending counts that a background task
 * lowers once a caller's semaphore is acquired.
 */
package com.zentaria.nativeutil.license;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.preferences.PreferenceChangeListener;
import com.zentaria.nativeutil.preferences.PreferenceListenerRegistry;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.LicenseException;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;
import com.zentaria.util.usermanager.UserKeyEncoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Holds only static state and methods; the private constructor keeps it from being instantiated.
 */
public final class LicenseManager {
    private LicenseManager() {
    }

    /**
     * Assigned only in ensureInitialized and never reset here, so after one successful lookup
     * later calls skip initialization.
     */
    private static String userId = null;
    /**
     * Types this process has checked out through tryCheckout or checkoutTypeForUser and not
     * checked in since; checkoutAny tries these first and checkoutEachGroup skips groups they
     * already cover.
     */
    private static Set<LicenseType> checkedOutTypes = new HashSet<LicenseType>();
    /**
     * Non-null once initPreferenceListener has run, which keeps repeated initialization from
     * registering the listener twice.
     */
    private static PreferenceChangeListener preferenceListener = null;
    /**
     * Read by isUserLicenseAvailable; setPreferLocalUser can make it false only while server mode
     * is on and otherwise forces it back to true.
     */
    private static boolean userLicenseEnabled = true;
    /**
     * When non-null, every successful tryCheckout also checks out this type; set through
     * setCompanionType.
     */
    private static LicenseType companionType;
    /**
     * Per type, the number of queued reservations whose semaphore has not yet been acquired; every
     * read and write in this class locks on this map.
     */
    private static Map<LicenseType, Integer> pendingCounts = new HashMap<LicenseType, Integer>();
    /**
     * Runs the tasks that wait on a caller's semaphore before lowering pending counts; a cached
     * pool gives each blocked task its own thread.
     */
    private static ExecutorService releaseExecutor = Executors.newCachedThreadPool();

    /**
     * userId doubles as the initialized flag. If the lookup throws or returns null, it stays null
     * and the next call retries. The blocked types then follow the preference.
     */
    private static void ensureInitialized() {
        // LicenseChecker's vendor string is cleared before the query and set to the result after
        // it. Registering the listener comes last because its immediate updateLicenseSetFromNames
        // call re-enters this method, which then returns at once when userId is set.
        if (userId == null) {
            LicenseChecker.setVendorString((String) null);
            userId = LicenseFacade.getVendorString(LicenseChecker.getLicenseSource());
            LicenseChecker.setVendorString(userId);
            initPreferenceListener();
        }

    }

    /**
     * Deduplicates the facade's list through a HashSet, so the result order is not defined; for
     * example [A, B, A] yields two entries.
     */
    public static LicenseType[] getAvailableTypes() {
        ensureInitialized();
        LicenseType[] licensed = LicenseFacade.getCheckedOutLicenses();
        Set unique = new HashSet();
        unique.addAll(Arrays.asList(licensed));
        return (LicenseType[]) unique.toArray(new LicenseType[unique.size()]);
    }

    /**
     * Checks in every available type flagged for re-checkout on connect or disconnect and returns
     * those types, so reconnect can check them out again. For ZENTARIACOMPILER the compiler
     * licenses are freed before the type itself is checked in.
     */
    public static LicenseType[] checkinReconnectable() {
        ArrayList released = new ArrayList();
        LicenseType[] available;
        int count = (available = getAvailableTypes()).length;

        for (int i = 0; i < count; ++i) {
            LicenseType type = available[i];
            if (type.reCheckoutWhenConnectingOrDisconnecting()) {
                if (type == LicenseType.ZENTARIACOMPILER) {
                    resetCompilerLicense();
                }

                checkinType(type);
                released.add(type);
            }
        }

        return (LicenseType[]) released.toArray(new LicenseType[released.size()]);
    }

    /**
     * Returns the facade's blocked-feature list, the same list updateLicenseSet writes and
     * LicenseTypeProvider hands to LicenseChecker.
     */
    public static LicenseType[] getCheckedOutTypes() {
        ensureInitialized();
        return LicenseFacade.getBlockedFeatures();
    }

    /**
     * Names are upper-cased with the English locale, and names LicenseType.getLicenseType does not
     * recognize are dropped before valueOf runs.
     */
    public static void updateLicenseSetFromNames(String[] names) {
        updateLicenseSet((LicenseType[]) Arrays.stream(names).map(name -> name.toUpperCase(Locale.ENGLISH)).filter(LicenseManager::isValidTypeName).map(LicenseType::valueOf).toArray((size) -> {
            return new LicenseType[size];
        }));
    }

    public static void updateLicenseSet(LicenseType[] types) {
        // The provider is installed first so LicenseChecker reads its types from the facade's
        // blocked list.
        LicenseChecker.setTypeProvider(new LicenseTypeProvider());

        try {
            // A failing initialization must not stop the update; userId stays null, so the next
            // call retries the lookup.
            ensureInitialized();
        } catch (FlException e) {
            ;
        }

        ArrayList blocked = new ArrayList();
        ArrayList alwaysBlocked = new ArrayList();
        LicenseType[] requested = types;
        int count = types.length;

        LicenseType type;
        LicenseType[] allTypes;
        int i;
        for (i = 0; i < count; ++i) {
            type = requested[i];
            // Requested types are kept only if LicenseChecker reports them as blockable.
            if (LicenseChecker.isBlockable(type)) {
                blocked.add(type);
            }
        }

        allTypes = LicenseType.values();
        count = allTypes.length;

        // Every always-blocked type is added as well and is also passed as a separate array; one
        // that was also requested appears twice in the blocked list.
        for (i = 0; i < count; ++i) {
            type = allTypes[i];
            if (LicenseChecker.isAlwaysBlocked(type)) {
                blocked.add(type);
                alwaysBlocked.add(type);
            }
        }

        LicenseFacade.setFeaturesToBlock((LicenseType[]) blocked.toArray(new LicenseType[blocked.size()]),
                (LicenseType[]) alwaysBlocked.toArray(new LicenseType[alwaysBlocked.size()]));
    }

    /**
     * Stores each type's name() under the same key the preference listener watches; on .NET the
     * preferences are also saved explicitly.
     */
    public static void saveBlockedTypes(LicenseType[] types) {
        String[] names = new String[types.length];

        for (int i = 0; i < types.length; ++i) {
            names[i] = types[i].name();
        }

        Preferences.getInstance().setPreference("general.license.blocked", names);
        if (SystemUtil.isDotNet()) {
            Preferences.getInstance(false).savePreferences();
        }

    }

    /**
     * Treats names as the allowed set: every type whose lower-cased toString is missing from it
     * gets blocked, except a fixed set of core types and, under some test settings, the CAD and
     * DESIGN types. Returns the blocked set from before the update, lower-cased; a null argument
     * only queries it.
     */
    public static String[] applyTypeFilter(String[] names) {
        LicenseType[] current = getCheckedOutTypes();
        if (names != null) {
            ArrayList toBlock = new ArrayList();
            LicenseType[] allTypes;
            int count = (allTypes = LicenseType.values()).length;

            for (int i = 0; i < count; ++i) {
                LicenseType type = allTypes[i];
                if (!FlStringUtil.contains(names, type.toString().toLowerCase(Locale.ENGLISH))) {
                    toBlock.add(type);
                }
            }

            // These types stay usable whatever the name list contains.
            toBlock.remove(LicenseType.MATLIB);
            toBlock.remove(LicenseType.CLIENTSERVER);
            toBlock.remove(LicenseType.CLUSTERNODE);
            toBlock.remove(LicenseType.ZENTARIA);
            toBlock.remove(LicenseType.ZENTARIACOMPILER);
            // The CAD import types stay usable when the test geometry representation is cadps.
            if (SystemUtil.getTestGeomRep().equals("cadps")) {
                toBlock.remove(LicenseType.CADIMPORT);
                toBlock.remove(LicenseType.CADIMPORTUSER);
            }

            if (SystemUtil.isTestConstrDim() || SystemUtil.isTestDesignBool()) {
                toBlock.remove(LicenseType.DESIGN);
                toBlock.remove(LicenseType.CADIMPORT);
                toBlock.remove(LicenseType.CADIMPORTUSER);
            }

            updateLicenseSet((LicenseType[]) toBlock.toArray(new LicenseType[toBlock.size()]));
        }

        return toLowerNames(current);
    }

    /**
     * Null input yields null, so a missing blocked list passes through applyTypeFilter unchanged.
     */
    private static String[] toLowerNames(LicenseType[] types) {
        if (types == null) {
            return null;
        }
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; ++i) {
            names[i] = types[i].toString().toLowerCase(Locale.ENGLISH);
        }

        return names;
    }

    /**
     * Removes each named type from the current blocked list, rebuilds the set and returns the
     * lower-cased names actually removed; names that were not blocked are left out of the result.
     */
    public static String[] releaseNamedTypes(String[] names) {
        ArrayList current = new ArrayList(Arrays.asList(getCheckedOutTypes()));
        ArrayList released = new ArrayList();

        LicenseType[] allTypes;
        int count = (allTypes = LicenseType.values()).length;

        for (int i = 0; i < count; ++i) {
            LicenseType type = allTypes[i];
            String name = type.toString().toLowerCase(Locale.ENGLISH);
            // remove runs only after a name match, and each type is visited once, so each blocked
            // type is removed at most once.
            if (FlStringUtil.contains(names, name) && current.remove(type)) {
                released.add(name);
            }
        }

        updateLicenseSet((LicenseType[]) current.toArray(new LicenseType[current.size()]));
        return (String[]) released.toArray(new String[released.size()]);
    }

    /**
     * Adds each named type to the blocked list if it is absent and rebuilds the set; does nothing
     * when SystemUtil reports a Java application.
     */
    public static void reserveNamedTypes(String[] names) {
        if (!SystemUtil.isJavaApplication()) {
            ArrayList current = new ArrayList(Arrays.asList(getCheckedOutTypes()));
            LicenseType[] allTypes;
            int count = (allTypes = LicenseType.values()).length;

            for (int i = 0; i < count; ++i) {
                LicenseType type = allTypes[i];
                if (FlStringUtil.contains(names, type.toString().toLowerCase(Locale.ENGLISH))
                        && !current.contains(type)) {
                    current.add(type);
                }
            }

            updateLicenseSet((LicenseType[]) current.toArray(new LicenseType[current.size()]));
        }
    }

    /**
     * Test-blocked features form a list separate from the one updateLicenseSet writes;
     * getUnusableTypes, addType and removeType work on this same list.
     */
    public static void applyBlockedTypes(LicenseType[] types) {
        ensureInitialized();
        LicenseFacade.setTestBlockedFeatures(types);
    }

    public static LicenseType[] getUnusableTypes() {
        ensureInitialized();
        return LicenseFacade.getTestBlockedFeatures();
    }

    public static void addType(LicenseType type) {
        ensureInitialized();
        LicenseFacade.addTestBlockedFeature(type);
    }

    public static void removeType(LicenseType type) {
        ensureInitialized();
        LicenseFacade.removeTestBlockedFeature(type);
    }

    /**
     * Total seats from the facade; checkoutOrQueue treats a total of 0 as unlimited.
     */
    public static int getTypeCount(LicenseType type) {
        ensureInitialized();
        return LicenseFacade.getTotalLicenses(type);
    }

    /**
     * Seats in use from the facade; checkoutOrQueue adds its own pending reservations to this
     * number.
     */
    public static int getTypeUsage(LicenseType type) {
        ensureInitialized();
        return LicenseFacade.getUsedLicenses(type);
    }

    public static int getFeatureCount(LicenseType type, LicenseType.FeatureType featureType) {
        ensureInitialized();
        return LicenseFacade.getTotalLicenses(type, featureType);
    }

    public static int getFeatureUsage(LicenseType type, LicenseType.FeatureType featureType) {
        ensureInitialized();
        return LicenseFacade.getUsedLicenses(type, featureType);
    }

    public static void checkoutType(LicenseType type) {
        // Passes returnError false and discards the returned value.
        tryCheckout(type, false);
    }

    /**
     * Checks the primary type and, only if that succeeds, the companion type, recording each
     * success in checkedOutTypes. If the companion fails, the primary stays recorded and the
     * companion's error is returned. A null result means every check succeeded.
     */
    private static LicenseException tryCheckout(LicenseType type, boolean returnError) {
        ensureInitialized();
        LicenseException licenseException = null;
        if ((licenseException = LicenseFacade.checkFeature(type, returnError)) == null) {
            checkedOutTypes.add(type);
            if (companionType != null) {
                if ((licenseException = LicenseFacade.checkFeature(companionType, returnError)) != null) {
                    return licenseException;
                }

                checkedOutTypes.add(companionType);
            }
        }

        return licenseException;
    }

    /**
     * Borrows the license for the given user and records the type as held, but unlike tryCheckout
     * it does not check out the companion type.
     */
    public static void checkoutTypeForUser(LicenseType type, String user) {
        ensureInitialized();
        LicenseFacade.borrowLicense(type, user);
        checkedOutTypes.add(type);
    }

    public static void checkinType(LicenseType type) {
        ensureInitialized();
        LicenseFacade.freeLicense(type);
        checkedOutTypes.remove(type);
        // Clearing cs.userlic makes the next generateUserKey call with empty facade info set the
        // property again and call LicenseFacade.setUserMode.
        if (type == LicenseType.ZENTARIAUSER) {
            System.clearProperty("cs.userlic");
        }

    }

    public static void resetCompilerLicense() {
        LicenseFacade.freeCompilerLicenses();
    }

    public static void checkoutTypes(LicenseType... types) {
        // No context and returnError false, so a failure is thrown rather than returned.
        checkoutAny(types, (String) null, (String) null, false);
    }

    private static boolean isValidTypeName(String name) {
        return LicenseType.getLicenseType(name) != null;
    }

    /**
     * A requested type already held is tried first, then the rest in the given order, and the
     * first success returns null. If any failure is not a LicenseException, the error of the first
     * candidate LicenseChecker reports as available is thrown, or else the first error. Otherwise
     * the message depends on how many candidates are available.
     */
    public static LicenseException checkoutAny(LicenseType[] types, String context,
            String property, boolean returnError) {
        if (types.length == 0) {
            return null;
        } else {
            LicenseType[] held = checkedOutTypes
                    .toArray(new LicenseType[checkedOutTypes.size()]);
            LicenseType preferred = null;
            LicenseType[] requested = types;
            int count = types.length;

            LicenseType type;
            for (int i = 0; i < count; ++i) {
                type = requested[i];
                // If several requested types are held, the last one in the array becomes
                // preferred.
                if (MatrixUtil.contains(held, type)) {
                    preferred = type;
                }
            }

            // An already held type is tried first.
            List<LicenseType> candidates = new ArrayList<LicenseType>();
            if (preferred != null) {
                candidates.add(preferred);
            }

            requested = types;
            count = types.length;

            for (int i = 0; i < count; ++i) {
                type = requested[i];
                if (!type.equals(preferred)) {
                    candidates.add(type);
                }
            }

            // errors[i] belongs to candidates.get(i) and holds either the returned or the thrown
            // error.
            FlException[] errors = new FlException[candidates.size()];
            boolean allLicenseErrors = true;

            int index;
            for (index = 0; index < candidates.size(); ++index) {
                LicenseType candidate = candidates.get(index);

                try {
                    if ((errors[index] = tryCheckout(candidate, returnError)) == null) {
                        return null;
                    }
                } catch (FlException e) {
                    errors[index] = e;
                    // A single failure that is not a LicenseException switches to rethrowing a raw
                    // error below.
                    allLicenseErrors &= e instanceof LicenseException;
                }
            }

            if (!allLicenseErrors) {
                for (index = 0; index < errors.length; ++index) {
                    if (LicenseChecker.isAvailable(candidates.get(index))) {
                        throw errors[index];
                    }
                }

                // No candidate is available, so the first candidate's error is thrown; that is the
                // preferred one when there is one.
                throw errors[0];
            } else {
                // Every failure was a LicenseException here, so the casts of errors[i] below hold.
                boolean[] available = new boolean[candidates.size()];
                int availableCount = 0;
                int i;

                for (i = 0; i < candidates.size(); ++i) {
                    available[i] = LicenseChecker.isAvailable(candidates.get(i));
                    if (available[i]) {
                        ++availableCount;
                    }
                }

                if (availableCount == 0) {
                    // A single candidate keeps its own error unless a context asks for a reworded
                    // message.
                    if (candidates.size() == 1) {
                        if (context == null) {
                            if (returnError) {
                                return (LicenseException) errors[0];
                            } else {
                                throw errors[0];
                            }
                        }

                        LicenseException error = new LicenseException(
                                buildErrorMessage(context, property,
                                        candidates.get(0).getDescription(), true),
                                ((LicenseException) errors[0]).getDetails(), errors[0].getCause());
                        if (returnError) {
                            return error;
                        } else {
                            throw error;
                        }
                    } else {
                        // Several candidates: their non-beta descriptions are listed one per line,
                        // and the details and cause come from the first candidate's error.
                        StringBuilder descriptions = new StringBuilder();
                        Iterator<LicenseType> iterator = candidates.iterator();

                        while (iterator.hasNext()) {
                            LicenseType candidate = iterator.next();
                            if (!candidate.isBeta()) {
                                if (descriptions.length() > 0) {
                                    descriptions.append('\n');
                                }
                                descriptions.append(candidate.getDescription());
                            }
                        }

                        if (context == null) {
                            // Message keys carry their arguments after '#', e.g. the key, then
                            // "#", then "desc1\ndesc2".
                            LicenseException error = new LicenseException(
                                    "Could_not_obtain_license_for_any_of_the_products#" +
                                            descriptions,
                                    ((LicenseException) errors[0]).getDetails(), errors[0].getCause());
                            if (returnError) {
                                return error;
                            } else {
                                throw error;
                            }
                        } else {
                            LicenseException error = new LicenseException(
                                    buildErrorMessage(context, property, descriptions.toString(), false),
                                    ((LicenseException) errors[0]).getDetails(), errors[0].getCause());
                            if (returnError) {
                                return error;
                            } else {
                                throw error;
                            }
                        }
                    }
                } else if (availableCount == 1) {
                    // Reports the error of the one available candidate, reworded with its
                    // description when a context is given.
                    for (i = 0; i < available.length; ++i) {
                        if (available[i]) {
                            if (context == null) {
                                if (returnError) {
                                    return (LicenseException) errors[i];
                                } else {
                                    throw errors[i];
                                }
                            }

                            LicenseException error = new LicenseException(buildErrorMessage(context, property, candidates.get(i).getDescription(), true),
                                    ((LicenseException) errors[i]).getDetails(),
                                    errors[i].getCause());
                            if (returnError) {
                                return error;
                            } else {
                                throw error;
                            }
                        }
                    }

                    // availableCount == 1 guarantees one true flag, so the loop above always
                    // returns or throws first.
                    return null;
                } else {
                    // Several candidates are available: all their descriptions, beta ones
                    // included, are combined, and the details and cause come from the first
                    // available candidate's error.
                    StringBuilder descriptions = new StringBuilder();
                    LicenseException firstError = null;

                    for (i = 0; i < available.length; ++i) {
                        if (available[i]) {
                            if (firstError == null) {
                                firstError = (LicenseException) errors[i];
                            }

                            if (descriptions.length() > 0) {
                                descriptions.append('\n');
                            }

                            descriptions.append(candidates.get(i).getDescription());
                        }
                    }

                    if (context == null) {
                        LicenseException error = new LicenseException(
                                "Could_not_obtain_license_for_any_of_the_products#" +
                                        descriptions,
                                firstError.getDetails(), firstError.getCause());
                        if (returnError) {
                            return error;
                        } else {
                            throw error;
                        }
                    } else {
                        LicenseException error = new LicenseException(
                                buildErrorMessage(context, property, descriptions.toString(), false),
                                firstError.getDetails(), firstError.getCause());
                        if (returnError) {
                            return error;
                        } else {
                            throw error;
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses one of four message keys by single or plural and by whether a property is given,
     * then appends the arguments separated by '#'; e.g. (ctx, null, desc, true) gives the
     * Required_product key followed by "#ctx#desc".
     */
    private static String buildErrorMessage(String context, String property,
            String products, boolean single) {
        if (single) {
            if (property != null) {
                return "Could_not_obtain_license_for_X_Property_requiring_product_Required_product#" +
                        context + "#" + property + "#" + products;
            } else {
                return "Could_not_obtain_license_for_X_Required_product#" +
                        context + "#" + products;
            }
        } else {
            return property != null ? "Could_not_obtain_license_for_X_Property_requiring_product_Requires_one_of_the_products#" +
                    context + "#" + property + "#" + products
                    : "Could_not_obtain_license_for_X_Requires_one_of_the_products#" +
                            context + "#" + products;
        }
    }

    /**
     * Each non-empty group needs one held type: a group already covered by checkedOutTypes is
     * skipped, otherwise its members are tried in order until one checks out. If a group cannot be
     * met, the types checked out during this call are checked in again and false is returned.
     */
    public static boolean checkoutEachGroup(LicenseType[][] groups) {
        ArrayList obtained = new ArrayList();
        LicenseType[][] allGroups = groups;
        int count = groups.length;

        for (int groupIndex = 0; groupIndex < count; ++groupIndex) {
            LicenseType[] group;
            if ((group = allGroups[groupIndex]).length != 0) {
                boolean needed = true;

                int i;
                for (i = 0; i < group.length; ++i) {
                    if (checkedOutTypes.contains(group[i])) {
                        needed = false;
                    }
                }

                i = 0;

                while (i < group.length && needed) {
                    try {
                        tryCheckout(group[i], false);
                        obtained.add(group[i]);
                        needed = false;
                    } catch (LicenseException e) {
                        // A LicenseException moves on to the next member of the group.
                        ++i;
                        continue;
                    }
                    // Reached only after a successful checkout, which ends the search in this
                    // group.
                    break;
                }

                if (needed) {
                    Iterator iterator = obtained.iterator();

                    while (iterator.hasNext()) {
                        LicenseType type = (LicenseType) iterator.next();
                        checkinType(type);
                    }

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks out each reconnectable type again and restores the compiler state after
     * ZENTARIACOMPILER, then saves the blocked list and applies the test-blocked list. A failure
     * does not stop the later steps; the first RuntimeException is rethrown at the end.
     */
    public static void reconnect(LicenseType[] types, LicenseType[] blockedTypes,
            LicenseType[] testBlockedTypes) {
        RuntimeException firstError = null;
        LicenseType[] allTypes = types;
        int count = types.length;

        for (int i = 0; i < count; ++i) {
            LicenseType type = allTypes[i];
            if (type.reCheckoutWhenConnectingOrDisconnecting()) {
                try {
                    checkoutType(type);
                    if (type == LicenseType.ZENTARIACOMPILER) {
                        resetCompilerState();
                    }
                } catch (RuntimeException e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
        }

        try {
            saveBlockedTypes(blockedTypes);
            applyBlockedTypes(testBlockedTypes);
        } catch (RuntimeException e) {
            if (firstError == null) {
                firstError = e;
            }
        }

        if (firstError != null) {
            throw firstError;
        }
    }

    public static boolean tryServerMode(boolean apply, boolean requireBatch) {
        // Server mode needs a valid batch license only when requireBatch is set, needs
        // cs.prefermph to be unset, and needs either an available ZENTARIASERVER or a set
        // cs.preferserver.
        boolean useServer = (!requireBatch || LicenseFacade.isValidBatchLicense())
                && System.getProperty("cs.prefermph") == null &&
                (LicenseChecker.isAvailable(LicenseType.ZENTARIASERVER) ||
                        System.getProperty("cs.preferserver") != null);
        if (useServer && apply) {
            // With apply, the facade switches to server mode, and a cluster node also checks out
            // CLUSTERNODE.
            resetLicenses();
            if (SystemUtil.isCluster()) {
                checkoutType(LicenseType.CLUSTERNODE);
            }
        }

        return useServer;
    }

    public static boolean isMphMode() {
        return LicenseFacade.isValidBatchLicense();
    }

    public static void resetLicenses() {
        ensureInitialized();
        LicenseFacade.enableZentariaServerMode();
        // Called after the switch, so isUserMode reports server mode and userLicenseEnabled is
        // cleared when that mode is on.
        setPreferLocalUser(false);
    }

    public static void setUserLicense(String prefix) {
        ensureInitialized();
        // Batch mode receives the interleaved key that buildUserKey derives from prefix.
        LicenseFacade.setBatchMode(buildUserKey(prefix));
    }

    public static void loadUserKey(String key) {
        LicenseFacade.setRuntimeMode(key);
    }

    // Interleaves the encoded user key with the default key character by character.
    public static String buildUserKey(String prefix) {
        String userName;
        // The constant name ZENTARIAUSER seeds the key only outside server mode and when
        // LicenseChecker is in user-license mode; otherwise the OS user name does.
        if (!isUserMode() && LicenseChecker.isUserLicenseMode()) {
            userName = LicenseType.ZENTARIAUSER.name();
        } else {
            userName = System.getProperty("user.name");
        }

        String source;
        // getUserId uses userName only when the facade has no user info; the optional license user
        // name is appended.
        source = prefix + getUserId(userName);
        if (getLicenseUserName() != null) {
            source = source + getLicenseUserName();
        }

        char[] encoded = UserKeyEncoder.INSTANCE.encode(source.toCharArray());
        char[] defaultKey = getDefaultUserKey().toCharArray();
        // When the lengths differ, both sides are rebuilt from the default key: it is encoded
        // again, and prefix plus that result becomes the new encoded source.
        if (defaultKey.length != encoded.length) {
            defaultKey = UserKeyEncoder.INSTANCE.encode(defaultKey);
            String fallback = prefix + String.valueOf(defaultKey);
            encoded = UserKeyEncoder.INSTANCE.encode(fallback.toCharArray());
        }

        // Lengths that still differ are passed to CsPlugin.throwError with both strings appended
        // to the message.
        if (encoded.length != defaultKey.length) {
            FlException error = new FlException("Internal_error");
            error.appendMessage(String.valueOf(encoded) + " " +
                    String.valueOf(defaultKey));
            CsPlugin.throwError(error);
        }

        StringBuilder builder = new StringBuilder();

        // The result is twice as long with alternating characters; e.g. encoded "ab" and default
        // "xy" give "axby".
        for (int i = 0; i < encoded.length; ++i) {
            builder.append(encoded[i]);
            builder.append(defaultKey[i]);
        }

        return builder.toString();
    }

    public static String getLicenseUserName() {
        // cs.licenseusernamemode=user selects cs.user, which may itself be null; otherwise
        // cs.licenseusername is used if it is set.
        if ("user".equals(System.getProperty("cs.licenseusernamemode"))) {
            return System.getProperty("cs.user");
        } else if (System.getProperty("cs.licenseusername") != null) {
            return System.getProperty("cs.licenseusername");
        } else {
            return null;
        }
    }

    public static boolean isLicenseUserSet() {
        return LicenseFacade.isBatchMode();
    }

    public static boolean isUserMode() {
        return LicenseFacade.isZentariaServerMode();
    }

    public static boolean isJavaApp() {
        return LicenseFacade.isClassKitMode();
    }

    public static boolean isPreferenceOn() {
        return LicenseFacade.isInRuntimeMode();
    }

    /**
     * Returns the facade's user info if it is non-empty, otherwise a key derived from seed by
     * generateUserKey.
     */
    public static String getUserId(String seed) {
        ensureInitialized();
        return generateUserKey(seed);
    }

    public static void storeUserKey(String userName) {
        ensureInitialized();
        LicenseFacade.setLicenseUsername(userName);
    }

    /**
     * Passing null makes generateUserKey pick a fresh random seed whenever the facade reports no
     * user info.
     */
    private static String getDefaultUserKey() {
        ensureInitialized();
        return generateUserKey((String) null);
    }

    /**
     * Synchronized so that concurrent callers do not interleave the property check and
     * LicenseFacade.setUserMode. With empty facade info, the seed is encoded; a missing seed
     * becomes 130 random bits written in base 32. The facade and cs.userlic are updated only if
     * the property differs from the new key.
     */
    private static synchronized String generateUserKey(String seed) {
        String key = LicenseFacade.getUserInfo().trim();
        if (key.length() == 0) {
            if (seed == null || seed.length() == 0) {
                SecureRandom random = new SecureRandom();
                seed = (new BigInteger(130, random)).toString(32);
            }

            key = String.valueOf(UserKeyEncoder.INSTANCE.encode(seed.toCharArray()));
            if (!key.equals(System.getProperty("cs.userlic"))) {
                System.setProperty("cs.userlic", key);
                LicenseFacade.setUserMode(key);
            }
        }

        return key;
    }

    public static void resetLicenseState() {
        LicenseFacade.enablePreMode();
    }

    public static void clearLicenseState() {
        LicenseFacade.disablePreMode();
    }

    /**
     * Affects every later tryCheckout; null turns the companion checkout off.
     */
    public static void setCompanionType(LicenseType type) {
        companionType = type;
    }

    /**
     * The field is set before the listener is registered, so a re-entrant call from
     * ensureInitialized adds no second listener. The immediate update applies the stored
     * preference without waiting for a change.
     */
    public static void initPreferenceListener() {
        if (preferenceListener == null) {
            PreferenceListenerRegistry registry = Preferences.getInstance().getPreferenceChangeManager();
            preferenceListener = new PreferenceChangeListener() {
                @Override
                public void preferenceChanged(String key, String value) {
                    // Each change reloads the whole name array for the key and rebuilds the
                    // blocked set.
                    LicenseManager.updateLicenseSetFromNames(Preferences.getInstance().getStringArrayPreference(key));
                }
            };
            String key;
            registry.addListener(key = "general.license.blocked", preferenceListener);
            updateLicenseSetFromNames(Preferences.getInstance().getStringArrayPreference(key));

        }

    }

    // Reserves a pending slot per type until the semaphore is acquired; returns the unavailable products.
    private static String[] checkoutOrQueue(LicenseType[] types, final Semaphore semaphore) {
        FlStringList unavailable = new FlStringList();
        Map counts = pendingCounts;
        synchronized (counts) {
            // A total of 0 seats means unlimited and is stored as Integer.MAX_VALUE, while a
            // failed lookup stores 0, which marks the type unavailable.
            int[] limits = new int[types.length];

            int i;
            for (i = 0; i < types.length; ++i) {
                try {
                    int total = getTypeCount(types[i]);
                    if (total == 0) {
                        limits[i] = Integer.MAX_VALUE;
                    } else {
                        limits[i] = total;
                    }
                } catch (Throwable e) {
                    limits[i] = 0;
                }
            }

            boolean allAvailable = true;

            for (i = 0; i < types.length; ++i) {
                int pending;
                if (pendingCounts.containsKey(types[i])) {
                    pending = pendingCounts.get(types[i]).intValue();
                } else {
                    pending = 0;
                }

                // A type is unavailable when its limit is 0 or when used plus pending reaches a
                // finite limit; e.g. total 5, used 3 and pending 2 give 5 >= 5, so it is
                // unavailable.
                if (limits[i] <= 0 ||
                        limits[i] < Integer.MAX_VALUE &&
                                getTypeUsage(types[i]) +
                                        pending >= limits[i]) {
                    allAvailable = false;
                    unavailable.add(types[i].getDescription());
                }
            }

            // Counts go up only when every type fits, so a partly unavailable request reserves
            // nothing and returns the descriptions of the types that do not fit.
            if (allAvailable) {
                for (i = 0; i < types.length; ++i) {
                    if (pendingCounts.containsKey(types[i])) {
                        pendingCounts.put(types[i],
                                pendingCounts.get(types[i])
                                        .intValue() + 1);
                    } else {
                        pendingCounts.put(types[i], 1);
                    }
                }
            } else {
                return unavailable.toArray();
            }
        }

        // The task blocks until the caller's semaphore is acquired, or on interruption restores
        // the interrupt flag, and then lowers each type's pending count by one.
        releaseExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                synchronized (LicenseManager.pendingCounts) {
                    for (int i = 0; i < types.length; ++i) {
                        if (LicenseManager.pendingCounts
                                .containsKey(types[i])) {
                            LicenseManager.pendingCounts.put(types[i], ((Integer) LicenseManager.pendingCounts.get(types[i])).intValue() - 1);
                        }
                    }

                }
            }
        });
        // An empty array means every type was reserved.
        return new String[0];
    }

    public static String[] checkoutQueued(LicenseType[] types, Semaphore semaphore) {
        return checkoutOrQueue(types, semaphore);
    }

    /**
     * Appends the active user, URL-encoded as UTF-8, as the l parameter; if the lookup fails, the
     * parameter stays empty.
     */
    public static String getExpiredUrl() {
        String baseUrl = "https://secure.vendor.example/expired/";
        String license = "";

        try {
            license = getActiveUser();
        } catch (Throwable e) {
        }

        try {
            license = URLEncoder.encode(license, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        return baseUrl + "?l=" + license;
    }

    public static String getLicenseKey() {
        return LicenseFacade.getLicenseNumber(LicenseChecker.getLicenseSource());
    }

    public static String getEncodedUserId() {
        return LicenseFacade.getVendorString(LicenseChecker.getLicenseSource());
    }

    /**
     * Takes the first license number from the facade, using the true list first and the false list
     * if that is empty. The license source replaces it when no number was found, when the native
     * call failed, or when the source is among the numbers.
     */
    public static String getActiveUser() {
        String result = "";
        String[] licenseNumbers = new String[0];

        try {
            licenseNumbers = LicenseFacade.getAllLicenseNumbers(true);
            if (licenseNumbers.length == 0) {
                licenseNumbers = LicenseFacade.getAllLicenseNumbers(false);
            }

            if (licenseNumbers.length > 0) {
                result = licenseNumbers[0];
            }
        } catch (FlNativeException e) {
        }

        String source = LicenseChecker.getLicenseSource();
        if (result.isEmpty() || FlStringUtil.contains(licenseNumbers, source)) {
            result = source;
        }

        return result;
    }

    /**
     * updateLicenseSet registers this with LicenseChecker; it supplies the current blocked list.
     */
    public static class LicenseTypeProvider implements
            com.zentaria.util.license.LicenseChecker.LicenseTypeSupplier {
        public LicenseType[] getLicenseTypes() {
            return getCheckedOutTypes();
        }
    }

    /**
     * Throws while the facade is in pre mode, which resetLicenseState turns on and
     * clearLicenseState turns off.
     */
    public static void checkNotPreloading() {
        if (LicenseFacade.isPreMode()) {
            throw new LicenseException("License_error",
                    new String[]{"Not allowed while preloading."},
                    null);
        }
    }

    public static boolean isUserLicenseAvailable() {
        // The local user flag and an available ZENTARIAUSER license are both required.
        return userLicenseEnabled
                && MatrixUtil.contains(getAvailableTypes(),
                        LicenseType.ZENTARIAUSER);
    }

    /**
     * Outside server mode the flag is always forced back to true.
     */
    public static void setPreferLocalUser(boolean enabled) {
        userLicenseEnabled = isUserMode() ? enabled : true;
    }

    /**
     * Checks the compiler licenses out again; reconnect calls this after ZENTARIACOMPILER, the
     * reverse of resetCompilerLicense in checkinReconnectable.
     */
    public static void resetCompilerState() {
        LicenseFacade.checkOutCompilerLicenses();
    }

    public static void setStrictMode(boolean busy) {
        LicenseFacade.setZentariaBusy(busy);
    }
}
