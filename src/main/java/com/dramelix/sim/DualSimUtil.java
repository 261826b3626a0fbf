package com.dramelix.sim;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.dramelix.os.SmsContract;
import com.dramelix.util.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Static helper for phones with two SIM slots. Each capability is probed by reflection against
 * vendor or hidden telephony APIs, and each probe falls back to the next when a class, method or
 * field is missing. All state is static and set up once in the class initializer, so every caller
 * sees the same SIM ids and mapping mode.
 */
public final class DualSimUtil {
    /**
     * Default SIM ids for slot 1 and slot 2. The static block overwrites them only when a
     * dual-phone flag method exists and getSlotIds returns values. Both slotOfSimId and
     * readSimStatesInService compare against these two fields.
     */
    public static int sim1Id = 0;
    public static int sim2Id = 1;
    private static String threadColumnName = null;
    /**
     * 1: slot n maps to SIM id n - 1; 2: slot n maps to SIM id n
     */
    private static int slotIndexMode = 1;
    /**
     * 1 means a display slot n maps to SIM id n - 1; 2 means slot n maps to SIM id n. Set to 2 for
     * devices with a dual-phone flag, for xiaomi and for nubia. toDisplaySlot and toSimId both
     * branch on this value.
     */
    private static int slotMappingMode = 1;
    private static final String manufacturer;
    private static boolean addressColumnResolved;
    private static String addressColumnName;
    private static boolean threadColumnResolved;
    private static boolean dateColumnResolved;
    private static String dateColumnName;
    /**
     * Bundle keys that extractSimSlotFromExtras searches in this order. The first key present
     * wins, so putting a key earlier in the list gives it priority over later ones.
     */
    private static final String[] slotExtraKeys;

    static {
        // Lower-cased once here so the contains checks below and in toDisplaySlot match regardless
        // of case.
        manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        addressColumnResolved = false;
        addressColumnName = null;
        threadColumnResolved = false;
        dateColumnResolved = false;
        dateColumnName = null;
        slotExtraKeys = new String[]{"simSlot", "slot", "sub_id", "phone_id", "simId", "phone_slot", "slot_id", "subscription"};

        // The dual-phone flag check runs first. The manufacturer and brand checks after it can
        // only set mode 2, so running them in any order gives the same mode. Only this branch
        // replaces the default SIM ids.
        if (hasDualPhoneFlag()) {
            slotMappingMode = 2;
            int[] nSimIds = getSlotIds();
            // getSlotIds returns null when no slot-constant field is found. In that case the
            // defaults 0 and 1 stay in place.
            if (nSimIds != null) {
                sim1Id = nSimIds[0];
                sim2Id = nSimIds[1];
            }
        }
        if (manufacturer.contains("xiaomi")) {
            slotMappingMode = 2;
        }

        if (isNubiaDevice()) {
            slotMappingMode = 2;
        }
    }

    /**
     * Tries several vendor detection schemes in turn and stops at the first positive answer. Two
     * of the probes return their Boolean result directly, even when that result is false. A device
     * reporting false from isMultiSimEnabled is therefore treated as single-SIM without the later
     * probes running.
     */
    public static boolean isMultiSimDevice(final Context context) {
        boolean dualSim = false;

        try {
            // A second TelephonyManager registered under the "phone2" service name is taken as
            // proof of a second SIM.
            if (context.getSystemService("phone2") instanceof TelephonyManager) {
                dualSim = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dualSim = false;
        }

        if (!dualSim) {
            try {
                Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
                Class cl = tm.getClass();
                Class<?>[] parameter = null;
                // A null parameter array means a no-argument method lookup.
                Method method = cl.getMethod("isMultiSimEnabled", parameter);
                Object result = method.invoke(tm);

                // Returns immediately with this answer, true or false. The later checks are
                // skipped either way.
                if (result instanceof Boolean) {
                    return (Boolean) result;
                }
            } catch (Exception ignored) {
            }
        }

        if (!dualSim) {
            try {
                Class c = Class.forName("android.telephony.MSimTelephonyManager");
                // getDefault is static, so the call is invoked with a null receiver.
                Object msit = c.getMethod("getDefault").invoke(null);

                if (msit != null) {
                    Object result = c.getMethod("isMultiSimEnabled").invoke(msit);

                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                }
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        if (!dualSim) {
            try {
                // Only the presence of this method is checked; it is never called. If the lookup
                // succeeds, the method is non-null, so dualSim becomes true.
                Method method = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
                dualSim = method != null;
            } catch (NoSuchMethodException e) {
                Logger2.error("DualSimUtil", " java.lang.NoSuchMethodException: getSimStateGemini ");
            }
        }

        if (!dualSim) {
            // Unlike hasDualPhoneFlag, this actually invokes the flag methods and uses the value
            // they return.
            dualSim = DualSimUtil.checkDualPhoneFlag();
        }

        if (!dualSim) {
            try {
                Class c = Class.forName("android.telephony.MultiSimTelephonyManager");
                // Finding this class with a getDefault(int) factory is enough to report dual SIM.
                // The method itself is never invoked.
                Method getDefaultMethod = c.getMethod("getDefault", int.class);
                dualSim = true;
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        return dualSim;
    }

    /**
     * Only checks whether any of the three flag methods is declared on TelephonyManager; the
     * methods are not called. This check decides the slot-id source in the static block and in
     * getSimIdForSlot.
     */
    private static boolean hasDualPhoneFlag() {
        return hasDeclaredMethod("dualPhoneEnable")
                || hasDeclaredMethod("dualGSMPhoneEnable")
                || hasDeclaredMethod("isDualGCPhone");
    }

    private static boolean hasDeclaredMethod(final String methodName) {
        boolean exists = false;

        try {
            TelephonyManager.class.getDeclaredMethod(methodName);
            exists = true;
        } catch (NoSuchMethodException e) {
        }

        return exists;
    }

    /**
     * Reads the three flag methods in order and returns true as soon as one of them yields Boolean
     * true.
     */
    private static boolean checkDualPhoneFlag() {
        boolean dualSim = DualSimUtil.readDualPhoneFlag("dualPhoneEnable");
        if (!dualSim) {
            dualSim = DualSimUtil.readDualPhoneFlag("dualGSMPhoneEnable");
        }
        if (!dualSim) {
            dualSim = DualSimUtil.readDualPhoneFlag("isDualGCPhone");
        }

        return dualSim;
    }

    /**
     * Invokes a static, no-argument method on TelephonyManager. A missing method, a failed call or
     * a non-Boolean result all count as false.
     */
    private static boolean readDualPhoneFlag(final String methodName) {
        boolean dualSim = false;

        try {
            final Object result = TelephonyManager.class.getDeclaredMethod(methodName).invoke(null);
            dualSim = (result instanceof Boolean) ? (Boolean) result : false;
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }

        return dualSim;
    }

    /**
     * The states are compared against 5, which is TelephonyManager.SIM_STATE_READY.
     */
    public static boolean areBothSimsReady(final Context context) {
        if (isMultiSimDevice(context)) {
            final int[] simStates = getSimStates(context);
            return simStates != null && simStates.length == 2 && simStates[0] == 5 && simStates[1] == 5;
        }

        return false;
    }

    /**
     * Returns 0 when the device is not multi-SIM or the states cannot be read, 1 when both SIMs
     * are ready, 2 when only the first is ready, 3 when only the second is ready, and 4 when
     * neither is ready. buildSimInfoQuery reports this value as ABZ.
     */
    public static int getSimReadyState(final Context context) {
        int status_abz = 0;

        if (isMultiSimDevice(context)) {
            final int[] simStates = getSimStates(context);

            if (simStates != null && simStates.length == 2) {
                if (simStates[0] == 5 && simStates[1] == 5) {
                    status_abz = 1;
                } else {
                    if (simStates[0] == 5) {
                        status_abz = 2;
                    } else {
                        if (simStates[1] == 5) {
                            status_abz = 3;
                        } else {
                            status_abz = 4;
                        }
                    }
                }
            }
        }

        return status_abz;
    }

    /**
     * Tries each reader in turn and keeps the first non-null two-element array. Every reader
     * returns either null or exactly two states, in slot 1 then slot 2 order. The in-service
     * fallback comes last because it can only report ready (5) or not (0).
     */
    public static int[] getSimStates(Context context) {
        int[] simStates = DualSimUtil.readSimStatesFromServices(context);
        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesByIndex(context);
        }
        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesMultiSim();
        }
        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesMSim(context);
        }
        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesGemini(context);
        }

        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesDefault(context);
        }
        if (simStates == null) {
            simStates = DualSimUtil.readSimStatesInService(context);
        }
        return simStates;
    }


    /**
     * Uses a getSimState(int) overload on the default TelephonyManager. Slot indexes 0 and 1 are
     * hardcoded here; sim1Id and sim2Id are not used.
     */
    private static int[] readSimStatesByIndex(final Context context) {
        int[] simStates = null;

        final Object phone = context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final Method getSimStateMethod = phone.getClass().getMethod("getSimState", int.class);
            final Object sim1State = getSimStateMethod.invoke(phone, 0);
            if (sim1State instanceof Integer) {
                final Object sim2State = getSimStateMethod.invoke(phone, 1);
                if (sim2State instanceof Integer) {
                    simStates = new int[]{(Integer) sim1State, (Integer) sim2State};
                }
            }
        } catch (NoSuchMethodException ex) {
            simStates = null;
        } catch (IllegalAccessException ex) {
            simStates = null;
        } catch (IllegalArgumentException ex) {
            simStates = null;
        } catch (InvocationTargetException ex) {
            simStates = null;
        }

        return simStates;
    }

    /**
     * Catches every Exception, including a null pointer thrown when either service is missing, so
     * any failure here just falls through to the next reader.
     */
    private static int[] readSimStatesFromServices(final Context context) {
        int[] simStates = null;

        try {
            final Object phone1 = context.getSystemService(Context.TELEPHONY_SERVICE);
            final Object sim1State = phone1.getClass().getMethod("getSimState").invoke(phone1);

            if (sim1State instanceof Integer) {
                Object phone2 = context.getSystemService("phone2");

                if (phone2 instanceof TelephonyManager) {
                    TelephonyManager service = (TelephonyManager) phone2;
                    Object sim2State = service.getClass().getMethod("getSimState").invoke(service);

                    if (sim2State instanceof Integer) {
                        simStates = new int[]{(Integer) sim1State, (Integer) sim2State};
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            simStates = null;
        }

        return simStates;
    }

    private static int[] readSimStatesMultiSim() {
        int[] simStates = null;

        try {
            Class c = Class.forName("android.telephony.MultiSimTelephonyManager");
            Method getDefaultMethod = c.getMethod("getDefault", new Class[]{int.class});
            Method getSimStateMethod = c.getMethod("getSimState", new Class[0]);
            // The instance for slot 0 comes from the static getDefault(int), and getSimState() is
            // called on it. The same steps are repeated for slot 1 only if the first state is an
            // Integer.
            final Object sim1State = getSimStateMethod.invoke(getDefaultMethod.invoke(null, new Object[]{0}), new Object[0]);
            if (sim1State instanceof Integer) {
                final Object sim2State = getSimStateMethod.invoke(getDefaultMethod.invoke(null, new Object[]{1}), new Object[0]);
                if (sim2State instanceof Integer) {
                    simStates = new int[]{(Integer) sim1State, (Integer) sim2State};
                }
            }

        } catch (ClassNotFoundException e) {
            simStates = null;
        } catch (NoSuchMethodException e) {
            simStates = null;
        } catch (IllegalAccessException e) {
            simStates = null;
        } catch (IllegalArgumentException e) {
            simStates = null;
        } catch (InvocationTargetException e) {
            simStates = null;
        }

        return simStates;
    }


    private static int[] readSimStatesMSim(final Context context) {
        int[] simStates = null;

        try {
            final Class c = Class.forName("android.telephony.MSimTelephonyManager");
            final Object phone = c.getDeclaredMethod("getDefault").invoke(null);
            if (phone != null) {
                final Method getSimStateMethod = c.getMethod("getSimState", int.class);
                final Object sim1State = getSimStateMethod.invoke(phone, 0);
                final Object sim2State = getSimStateMethod.invoke(phone, 1);
                if (sim1State instanceof Integer && sim2State instanceof Integer) {
                    simStates = new int[]{(Integer) sim1State, (Integer) sim2State};
                }
            }
        } catch (ClassNotFoundException ex) {
            simStates = null;
        } catch (NoSuchMethodException ex2) {
            simStates = null;
        } catch (IllegalAccessException ex3) {
            simStates = null;
        } catch (IllegalArgumentException ex4) {
            simStates = null;
        } catch (InvocationTargetException ex5) {
            simStates = null;
        }
        return simStates;
    }

    /**
     * Skipped when TelephonyManager does not declare getDefault(int). getDeclaredMethod never
     * returns null, so the null check below always passes.
     */
    private static int[] readSimStatesDefault(final Context context) {
        int[] simStates = null;

        try {
            final Method getDefaultMethod = TelephonyManager.class.getDeclaredMethod("getDefault", int.class);
            if (getDefaultMethod != null) {
                final Object phone1 = getDefaultMethod.invoke(null, 0);
                final Object phone2 = getDefaultMethod.invoke(null, 1);
                if (phone1 instanceof TelephonyManager && phone2 instanceof TelephonyManager) {
                    final int sim1State = ((TelephonyManager) phone1).getSimState();
                    final int sim2State = ((TelephonyManager) phone2).getSimState();
                    simStates = new int[]{sim1State, sim2State};
                }
            }
        } catch (NoSuchMethodException ex) {
            simStates = null;
        } catch (IllegalArgumentException ex2) {
            simStates = null;
        } catch (InvocationTargetException ex3) {
            simStates = null;
        } catch (IllegalAccessException ex4) {
            simStates = null;
        }

        return simStates;
    }

    private static int[] readSimStatesGemini(final Context context) {
        int[] simStates = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        try {
            final Method method = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", int.class);
            final Object sim1State = method.invoke(tm, 0);
            final Object sim2State = method.invoke(tm, 1);
            if (sim1State instanceof Integer && sim2State instanceof Integer) {
                simStates = new int[]{(Integer) sim1State, (Integer) sim2State};
            }
        } catch (IllegalAccessException e1) {
            simStates = null;
        } catch (IllegalArgumentException e1) {
            simStates = null;
        } catch (InvocationTargetException e1) {
            simStates = null;
        } catch (NoSuchMethodException e1) {
            simStates = null;
        }

        return simStates;
    }

    /**
     * Maps the in-service state of each SIM to 5 (ready) or 0. Unlike the other readers, it
     * queries by sim1Id and sim2Id rather than by 0 and 1.
     */
    private static int[] readSimStatesInService(final Context context) {
        int[] simStates = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final Method isInServiceMethod = TelephonyManager.class.getDeclaredMethod("isInService", int.class);
            Object inServiceResult;
            inServiceResult = isInServiceMethod.invoke(tm, sim1Id);
            final Object sim1State = inServiceResult;
            inServiceResult = isInServiceMethod.invoke(tm, sim2Id);
            final Object sim2State = inServiceResult;
            if (sim1State instanceof Boolean && sim2State instanceof Boolean) {
                simStates = new int[]{((boolean) (Boolean) sim1State) ? 5 : 0, (boolean) (Boolean) sim2State ? 5 : 0};
            }
        } catch (NoSuchMethodException ex) {
            simStates = null;
        } catch (IllegalAccessException ex1) {
            simStates = null;
        } catch (IllegalArgumentException ex2) {
            simStates = null;
        } catch (InvocationTargetException ex3) {
            simStates = null;
        }

        return simStates;
    }

    /**
     * Returns 1 if the first SIM is ready, otherwise 2 if the second is ready, otherwise 0. The
     * first slot wins when both are ready.
     */
    public static int getReadySlot(final Context context) {
        if (isMultiSimDevice(context)) {
            final int[] simStates = getSimStates(context);
            if (simStates != null) {
                if (simStates[0] == 5) {
                    return 1;
                }
                if (simStates[1] == 5) {
                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * Resolved only once per process. The flag is set even when the query fails, so a failed
     * lookup keeps returning null until the process restarts.
     */
    public static String getAddressColumnName(final Context context) {
        if (!addressColumnResolved) {
            Cursor cursor = null;

            try {
                // This projection makes the provider build a query that reads every column of the
                // sms table with LIMIT 0. The cursor then exposes all column names without loading
                // any rows.
                cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[]{" * FROM sms LIMIT 0 -- "}, null, null, null);
                if (cursor != null && addressColumnName == null) {
                    final String[] columnCandidates = SmsContract.columnNameCandidates;
                    for (int i = 0, length = columnCandidates.length; i < length; ++i) {
                        final String candidate = columnCandidates[i];
                        if (cursor.getColumnIndex(candidate) >= 0) {
                            addressColumnName = candidate;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            addressColumnResolved = true;
        }

        return addressColumnName;
    }

    /**
     * Follows the same one-time pattern as getAddressColumnName, but uses
     * SmsContract.threadColumnCandidates.
     */
    public static String getThreadColumnName(final Context context) {
        if (!threadColumnResolved) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[]{" * FROM sms LIMIT 0 -- "}, null, null, null);
                if (cursor != null) {
                    for (final String candidate : SmsContract.threadColumnCandidates) {
                        if (cursor.getColumnIndex(candidate) >= 0) {
                            threadColumnName = candidate;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            threadColumnResolved = true;
        }

        return threadColumnName;
    }

    /**
     * Queries the conversation URI with "limit 0" appended to the sort order, so only column names
     * come back. It matches against the same candidate list as the address lookup.
     */
    public static String getDateColumnName(final Context context) {
        if (!dateColumnResolved) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(SmsContract.THREAD_URI, null, null, null, "date desc limit 0");
                if (cursor != null && dateColumnName == null) {
                    final String[] columnCandidates = SmsContract.columnNameCandidates;
                    for (int i = 0, length = columnCandidates.length; i < length; ++i) {
                        final String candidate = columnCandidates[i];
                        if (cursor.getColumnIndex(candidate) >= 0) {
                            dateColumnName = candidate;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            dateColumnResolved = true;
        }

        return dateColumnName;
    }

    /**
     * Tries three places where vendor slot constants may live and returns them as {slot1, slot2},
     * or null if none are found.
     */
    public static int[] getSlotIds() {
        int[] slotIds = readPhoneSlotFields();
        if (slotIds == null) {
            slotIds = readGeminiSimFields();
        }

        if (slotIds == null) {
            slotIds = readGeminiSimFromPhoneClass();
        }

        return slotIds;
    }

    private static int[] readPhoneSlotFields() {
        int[] slotIds = null;
        try {
            final Field feild1 = TelephonyManager.class.getDeclaredField("PHONE_SLOT1");
            feild1.setAccessible(true);
            final Field feild2 = TelephonyManager.class.getDeclaredField("PHONE_SLOT2");
            feild2.setAccessible(true);
            slotIds = new int[]{feild1.getInt(null), feild2.getInt(null)};

        } catch (NoSuchFieldException ex) {
            slotIds = null;
        } catch (IllegalAccessException ex1) {
            slotIds = null;
        } catch (IllegalArgumentException ex2) {
            slotIds = null;
        }

        return slotIds;
    }

    private static int[] readGeminiSimFromPhoneClass() {
        int[] slotIds = null;
        try {
            final Class phoneClass = Class.forName("com.android.internal.telephony.Phone");
            Field field1 = phoneClass.getField("GEMINI_SIM_1");
            field1.setAccessible(true);
            Field field2 = phoneClass.getField("GEMINI_SIM_2");
            field2.setAccessible(true);
            // These fields are read as Integer objects and unboxed. A value of another type would
            // throw ClassCastException, which none of the catch clauses handle.
            slotIds = new int[]{(Integer) field1.get(null), (Integer) field2.get(null)};

        } catch (NoSuchFieldException ex) {
            slotIds = null;
        } catch (IllegalAccessException ex1) {
            slotIds = null;
        } catch (IllegalArgumentException ex2) {
            slotIds = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            slotIds = null;
        }
        return slotIds;
    }

    private static int[] readGeminiSimFields() {
        int[] slotIds = null;
        try {
            final Field feild1 = TelephonyManager.class.getDeclaredField("GEMINI_SIM_1");
            feild1.setAccessible(true);
            final Field feild2 = TelephonyManager.class.getDeclaredField("GEMINI_SIM_2");
            feild2.setAccessible(true);
            slotIds = new int[]{feild1.getInt(null), feild2.getInt(null)};

        } catch (NoSuchFieldException ex) {
            slotIds = null;
        } catch (IllegalAccessException ex1) {
            slotIds = null;
        } catch (IllegalArgumentException ex2) {
            slotIds = null;
        }

        return slotIds;
    }

    /**
     * Returns the subscriber ids of both SIMs, or null. Every reader rejects the pair if either id
     * is empty, so a device with only one SIM present yields null.
     */
    public static String[] getSubscriberIds(final Context context) {
        String[] subscriberIds = readSubscriberIdsFromPhone(context);

        if (subscriberIds == null) {
            subscriberIds = readSubscriberIdsGemini(context);
        }

        if (subscriberIds == null) {
            subscriberIds = readSubscriberIdsManager(context);
        }

        if (subscriberIds == null) {
            subscriberIds = readSubscriberIdsMSim(context);
        }

        return subscriberIds;
    }

    private static String[] readSubscriberIdsFromPhone(final Context context) {
        String[] subscriberIds = null;
        try {
            final TelephonyManager tm1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final TelephonyManager tm2 = (TelephonyManager) context.getSystemService("phone2");
            final String subscriberId1 = tm1.getSubscriberId();
            final String subscriberId2 = tm2.getSubscriberId();
            if (!TextUtils.isEmpty(subscriberId1) && !TextUtils.isEmpty(subscriberId2)) {
                subscriberIds = new String[]{subscriberId1, subscriberId2};
            }
        } catch (Exception e) {
            e.printStackTrace();
            subscriberIds = null;
        }

        return subscriberIds;
    }

    /**
     * Uses the Gemini slot constants when they exist, otherwise 0 and 1.
     */
    private static String[] readSubscriberIdsGemini(final Context context) {
        String[] subscriberIds = null;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final int[] slotIds = readGeminiSimFromPhoneClass();
            int slotId1;
            int slotId2;
            if (slotIds != null) {
                slotId1 = slotIds[0];
                slotId2 = slotIds[1];
            } else {
                slotId1 = 0;
                slotId2 = 1;
            }

            final Method getSubscriberIdMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            final String subscriberId1 = (String) getSubscriberIdMethod.invoke(tm, slotId1);
            final String subscriberId2 = (String) getSubscriberIdMethod.invoke(tm, slotId2);
            if (TextUtils.isEmpty(subscriberId1) || TextUtils.isEmpty(subscriberId2)) {
                subscriberIds = null;
            } else {
                subscriberIds = new String[]{subscriberId1, subscriberId2};
            }
        } catch (Exception e) {
            e.printStackTrace();
            subscriberIds = null;
        }

        return subscriberIds;
    }

    private static String[] readSubscriberIdsManager(final Context context) {
        String[] subscriberIds = null;

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final int[] slotIds = readGeminiSimFromPhoneClass();
            int slotId1;
            int slotId2;
            if (slotIds != null) {
                slotId1 = slotIds[0];
                slotId2 = slotIds[1];
            } else {
                slotId1 = 0;
                slotId2 = 1;
            }

            Class phone_manager = TelephonyManager.class;
            // getDefault(int) is static, so the tm receiver passed to invoke is ignored.
            final Method getDefaultMethod = phone_manager.getMethod("getDefault", int.class);

            final TelephonyManager tm1 = (TelephonyManager) getDefaultMethod.invoke(tm, slotId1);
            final TelephonyManager tm2 = (TelephonyManager) getDefaultMethod.invoke(tm, slotId2);

            final String subscriberId1 = tm1.getSubscriberId();
            final String subscriberId2 = tm2.getSubscriberId();

            if (TextUtils.isEmpty(subscriberId1) || TextUtils.isEmpty(subscriberId2)) {
                subscriberIds = null;
            } else {
                subscriberIds = new String[]{subscriberId1, subscriberId2};
            }
        } catch (Exception e) {
            e.printStackTrace();
            subscriberIds = null;
        }

        return subscriberIds;
    }

    private static String[] readSubscriberIdsMSim(final Context context) {
        String[] subscriberIds = null;

        try {
            final Class c = Class.forName("android.telephony.MSimTelephonyManager");
            final Object phone = context.getSystemService("phone_msim");
            final Method getSubscriberIdMethod = c.getMethod("getSubscriberId", int.class);
            final String subscriberId1 = (String) getSubscriberIdMethod.invoke(phone, 0);
            final String subscriberId2 = (String) getSubscriberIdMethod.invoke(phone, 1);
            if (TextUtils.isEmpty(subscriberId1) || TextUtils.isEmpty(subscriberId2)) {
                subscriberIds = null;
            } else {
                subscriberIds = new String[]{subscriberId1, subscriberId2};
            }
        } catch (Exception e) {
            e.printStackTrace();
            subscriberIds = null;
        }

        return subscriberIds;
    }

    /**
     * Turns a SIM id into a 1-based display slot; a negative id gives 0. On oppo, the slot
     * alternates by parity: ids 0, 2, 4 show as slot 1 and ids 1, 3 as slot 2. In mode 2 the id is
     * used as is; otherwise the result is id + 1.
     */
    public static int toDisplaySlot(final int simId) {
        int slot;

        if (simId >= 0) {
            if (manufacturer.contains("oppo")) {
                slot = simId % 2 + 1;
            } else if (slotMappingMode == 2) {
                slot = simId;
            } else {
                slot = simId + 1;
            }
        } else {
            slot = 0;
        }

        return slot;
    }


    /**
     * Compares against the SIM ids set up in the static block. Any other id maps to slot 0.
     */
    public static int slotOfSimId(final int simId) {
        int slot;

        if (simId == sim1Id) {
            slot = 1;
        } else if (simId == sim2Id) {
            slot = 2;
        } else {
            slot = 0;
        }

        return slot;
    }

    /**
     * Slots outside 0 to 2 are treated as 0, and slot 0 always gives SIM id 0. For slots 1 and 2,
     * mode 1 gives slot - 1, for example slot 2 becomes 1, and mode 2 returns the slot unchanged.
     */
    public static int toSimId(int slot) {
        if (slot < 0 || slot > 2) {
            slot = 0;
        }

        if (slot > 0) {
            switch (slotMappingMode) {
                case 1:
                    slot = slot - 1;
                    return slot;
                case 2:
                    return slot;
                default:
                    break;
            }
        }

        slot = 0;

        return slot;
    }

    /**
     * Returns -1 when no slot is chosen or the slot ids cannot be read. The send paths receive
     * this value as their simId.
     */
    public static int getSimIdForSlot(int sendSlot) {
        if (sendSlot < 0 || sendSlot > 2) {
            sendSlot = 0;
        }

        int sentSimId = -1;
        if (sendSlot > 0) {
            if (hasDualPhoneFlag()) {
                final int[] slotIds = getSlotIds();
                if (slotIds != null && slotIds.length == 2) {
                    if (sendSlot == 1) {
                        sentSimId = slotIds[0];
                    } else if (sendSlot == 2) {
                        sentSimId = slotIds[1];
                    }
                }
            } else {
                // slotIndexMode is never changed in the code shown here, so case 1 (sendSlot - 1)
                // is the path taken.
                switch (slotIndexMode) {
                    case 1:
                        sentSimId = sendSlot - 1;
                        break;
                    case 2:
                        sentSimId = sendSlot;
                        break;
                    default:
                        break;
                }
            }
        }

        return sentSimId;
    }

    /**
     * The raw value stored in the extra is passed through slotOfSimId and then toSimId. An
     * unrecognized value therefore comes back as slot 0 with SIM id 0. Returns null on single-SIM
     * devices or when none of the keys is present. extras must not be null on multi-SIM devices.
     */
    public static Pair<Integer/* SimId */, Integer/* slot */> extractSimSlotFromExtras(Context context, Bundle extras) {
        if (isMultiSimDevice(context)) {
            // Throws NullPointerException if extras is null, because keySet is called before any
            // key is checked.
            Set<String> keys = extras.keySet();

            final String[] extraKeys = slotExtraKeys;
            for (final String key : extraKeys) {
                if (keys.contains(key)) {
                    int simId = extras.getInt(key);
                    int slot = slotOfSimId(simId);
                    int simIdValue = toSimId(slot);

                    return new Pair<Integer, Integer>(simIdValue, slot);
                }
            }
        }

        return null;
    }

    /**
     * Each send helper returns true only when a vendor API call went through. Failures are
     * swallowed so the caller can move on to the next strategy. Exceptions thrown inside
     * sendTextMessage itself are not caught here.
     */
    private static boolean sendTextByGetDefault(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessage1");

        boolean invokeResult = false;
        Method getDefaultMethod = null;

        try {
            getDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault", int.class);
        } catch (NoSuchMethodException localNoSuchMethodException) {
        }

        if (getDefaultMethod != null) {
            try {

                Object smsManager = getDefaultMethod.invoke(null, simId);
                if (smsManager instanceof SmsManager) {
                    ((SmsManager) smsManager).sendTextMessage(destAddr, srcAddr, body, sentIntent1, deliveryIntent1);
                    invokeResult = true;
                }

            } catch (IllegalAccessException localIllegalAccessException) {
            } catch (IllegalArgumentException localIllegalArgumentException) {
            } catch (InvocationTargetException localInvocationTargetException) {
            }
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessage1, invoked: " + invokeResult);

        return invokeResult;
    }

    private static boolean sendTextWithSlotParam(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessage2");

        boolean invokeResult = false;
        try {
            final Method getDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault");
            final Method sendMessageMethod = SmsManager.class.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class);
            if (getDefaultMethod != null && sendMessageMethod != null) {
                // The send call has the trailing int parameter added by the vendor. It is invoked
                // on the instance returned by the no-argument getDefault.
                sendMessageMethod.invoke(getDefaultMethod.invoke(null), destAddr, srcAddr, body, sentIntent1, deliveryIntent1, simId);
                invokeResult = true;
            }
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessage2, invoked: " + invokeResult);

        return invokeResult;
    }

    private static boolean sendTextViaMSim(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageMSim");

        boolean invokeResult = false;
        try {
            final Class<?> MSimSmsManager = Class.forName("android.telephony.MSimSmsManager");

            if (MSimSmsManager != null) {
                Method getDefaultMethod = MSimSmsManager.getDeclaredMethod("getDefault");
                final Object msm = getDefaultMethod.invoke(null);
                Method sendMessageMethodMSIm = MSimSmsManager.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class);

                sendMessageMethodMSIm.invoke(msm, destAddr, srcAddr, body, sentIntent1, deliveryIntent1, simId);
                invokeResult = true;
            }
        } catch (ClassNotFoundException localClassNotFoundException) {
        } catch (NoSuchMethodException localNoSuchMethodExceptionM) {
        } catch (IllegalAccessException localIllegalAccessException) {
        } catch (IllegalArgumentException localIllegalArgumentException) {
        } catch (InvocationTargetException localInvocationTargetException) {
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageMSim, invoked: " + invokeResult);

        return invokeResult;
    }

    private static boolean sendTextViaMultiSim(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageMultiSim");

        boolean invokeResult = false;
        try {
            final Class<?> MultiSmsManagerClass = Class.forName("android.telephony.MultiSimSmsManager");
            final Method multiSmsManagerMethod = MultiSmsManagerClass.getDeclaredMethod("getDefault", int.class);
            final Object smsManager = multiSmsManagerMethod.invoke(null, simId);
            if (smsManager instanceof SmsManager) {
                ((SmsManager) smsManager).sendTextMessage(destAddr, srcAddr, body, sentIntent1, deliveryIntent1);

                invokeResult = true;
            }
        } catch (ClassNotFoundException localClassNotFoundException) {
            invokeResult = false;
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageMultiSim, invoked: " + invokeResult);

        return invokeResult;
    }

    private static boolean sendTextViaGemini(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageGemini");
        boolean invokeResult = false;

        try {
            final Class<?> GeminiSmsManager = Class.forName("android.telephony.gemini.GeminiSmsManager");
            // Gemini methods are static and take the SIM id before the intents, so the argument
            // order differs from the other send paths.
            final Method sendMethod = GeminiSmsManager.getDeclaredMethod("sendTextMessageGemini", String.class, String.class, String.class, int.class, PendingIntent.class, PendingIntent.class);
            if (sendMethod != null) {
                sendMethod.invoke(null, destAddr, srcAddr, body, simId, sentIntent1, deliveryIntent1);
                invokeResult = true;
            }
        } catch (ClassNotFoundException localClassNotFoundException) {
            invokeResult = false;
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageGemini, invoked: " + invokeResult);

        return invokeResult;
    }

    private static boolean sendTextViaExt(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int simId) {
        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageExt");

        boolean invokeResult = false;
        try {
            final Method method = SmsManager.class.getDeclaredMethod("sendTextMessageExt", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Bundle.class, int.class);
            if (method != null) {
                // The vendor Ext signature takes an extra Bundle before the SIM id, so an empty
                // Bundle is passed.
                method.invoke(SmsManager.getDefault(), destAddr, srcAddr, body, sentIntent1, deliveryIntent1, new Bundle(), simId);
                invokeResult = true;
            }
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        Logger2.info("DualSimUtil", "DualSimUtil::doSendTextMessageExt, invoked: " + invokeResult);

        return invokeResult;
    }

    /**
     * On SDK 21 and below, the reflection strategies are tried; above it, the subscription-based
     * manager is used. If neither works, the message goes out through the caller's smsManager, so
     * it is still sent, only on whatever SIM that manager uses.
     */
    public static void sendTextMessage(String destAddr, String srcAddr, String body, PendingIntent sentIntent1, PendingIntent deliveryIntent1,
                                       SmsManager smsManager, int sentSimId) {
        Logger2.info("DualSimUtil", "sendTextMessage, sentSimId: " + sentSimId);

        boolean invokeResult = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            invokeResult = sendTextByStrategy(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, smsManager, sentSimId);
        } else {
            invokeResult = sendTextViaSlotManager(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult) {
            Logger2.info("DualSimUtil", "SmsManager sendTextMessage begin");
            smsManager.sendTextMessage(destAddr, srcAddr, body, sentIntent1, deliveryIntent1);
            Logger2.info("DualSimUtil", "SmsManager sendTextMessage end");
        }

        Logger2.info("DualSimUtil", "DualSimUtil:sendTextMessage, invokeResult:" + invokeResult);
    }


    private static boolean sendTextViaSlotManager(final String destAddr, final String srcAddr, final String body,
                                                  final PendingIntent sentIntent1, final PendingIntent deliveryIntent1, final int sentSimId) {
        boolean invokeResult = false;
        final SmsManager sm = LollipopDualSimSupport.getSmsManagerForCard(sentSimId);

        if (sm != null) {
            sm.sendTextMessage(destAddr, srcAddr, body, sentIntent1, deliveryIntent1);
            invokeResult = true;
        }

        return invokeResult;
    }


    /**
     * Strategies run in a fixed order and stop at the first success. Reordering them changes which
     * vendor API wins on devices that support several of them. The nubia step calls the same card
     * sender as the generic step after it, so on nubia that sender may be tried twice.
     */
    private static boolean sendTextByStrategy(final String destAddr, final String srcAddr, final String body, final PendingIntent sentIntent1,
                                              final PendingIntent deliveryIntent1, final SmsManager smsManager, final int sentSimId) {
        boolean invokeResult = sendTextByGetDefault(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);

        if (!invokeResult) {
            invokeResult = sendTextViaMultiSim(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendTextViaMSim(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendTextViaGemini(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendTextViaExt(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult && isNubiaDevice()) {
            Logger2.info("DualSimUtil", "Nubia");
            invokeResult = LollipopDualSimSupport.sendSmsOnCard(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
            Logger2.info("DualSimUtil", "LollipopDualModeSupport.sendTextMessage, invokeResult:" + invokeResult);
        }

        if (!invokeResult) {
            invokeResult = LollipopDualSimSupport.sendSmsOnCard(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendTextWithSlotParam(destAddr, srcAddr, body, sentIntent1, deliveryIntent1, sentSimId);
        }

        return invokeResult;
    }

    /**
     * Mirrors sendTextMessage for multipart messages, including the SDK 21 cutoff and the fallback
     * to the caller's smsManager. This path never tries the slot-parameter variant.
     */
    public static void sendMultipartTextMessage(String destAddr, String srbAddr, ArrayList<String> textSms, ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent,
                                                SmsManager smsManager, int sentSimId) {

        boolean invokeResult = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            invokeResult = sendMultipartByStrategy(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, smsManager, sentSimId);
        } else {
            invokeResult = sendMultipartViaSlotManager(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult) {
            smsManager.sendMultipartTextMessage(destAddr, srbAddr, textSms, sentIntent, deliveryIntent);
        }

    }

    private static boolean sendMultipartViaSlotManager(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                                       final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int sentSimId) {
        boolean invokeResult = false;
        final SmsManager sm = LollipopDualSimSupport.getSmsManagerForCard(sentSimId);

        if (sm != null) {
            sm.sendMultipartTextMessage(destAddr, srbAddr, textSms, sentIntent, deliveryIntent);
            invokeResult = true;
        }

        return invokeResult;
    }


    /**
     * Same order as sendTextByStrategy, without the final slot-parameter step.
     */
    private static boolean sendMultipartByStrategy(final String destAddr, final String srbAddr, final ArrayList<String> textSms, final ArrayList<PendingIntent> sentIntent,
                                                   final ArrayList<PendingIntent> deliveryIntent, SmsManager smsManager, final int sentSimId) {

        boolean invokeResult = sendMultipartViaDefault(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);

        if (!invokeResult) {
            invokeResult = sendMultipartViaMultiSim(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendMultipartViaMSim(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendMultipartViaGemini(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = sendMultipartViaExt(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult && isNubiaDevice()) {
            invokeResult = LollipopDualSimSupport.sendMultipartSmsOnCard(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        if (!invokeResult) {
            invokeResult = LollipopDualSimSupport.sendMultipartSmsOnCard(destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
        }

        return invokeResult;
    }

    @SuppressWarnings("deprecation")
    private static boolean sendMultipartViaDefault(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                                   final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int simId) {
        boolean invokeResult = false;
        Method getDefaultMethod = null;

        try {
            getDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault", int.class);
        } catch (NoSuchMethodException localNoSuchMethodException) {
            Logger2.info("DualSimUtil", "NoSuchMethodException");
        }

        if (getDefaultMethod != null) {
            try {

                Object multiSmsManager = getDefaultMethod.invoke(null, simId);
                if (multiSmsManager instanceof SmsManager) {
                    ((SmsManager) multiSmsManager).sendMultipartTextMessage(destAddr, srbAddr, textSms, sentIntent, deliveryIntent);
                    invokeResult = true;
                }

            } catch (IllegalAccessException localIllegalAccessException) {
                invokeResult = false;
            } catch (IllegalArgumentException localIllegalArgumentException) {
                invokeResult = false;
            } catch (InvocationTargetException localInvocationTargetException) {
                invokeResult = false;
            }
        }

        return invokeResult;
    }

    private static boolean sendMultipartViaMSim(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                                final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int sentSimId) {
        boolean invokeResult = false;

        try {
            final Class<?> MSimSmsManager = Class.forName("android.telephony.MSimSmsManager");
            final Method getDefaultMethod = MSimSmsManager.getDeclaredMethod("getDefault");
            final Object msm = getDefaultMethod.invoke(null);
            // These empty lists exist only so their runtime class, ArrayList, can be used in the
            // reflective signature lookup.
            final ArrayList<String> mMessageText = new ArrayList<String>(1);
            final ArrayList<PendingIntent> mSentIntents = new ArrayList<PendingIntent>();
            final ArrayList<PendingIntent> mReceivedIntents = new ArrayList<PendingIntent>();

            Method sendMultipartMessageMethodM = MSimSmsManager.getDeclaredMethod("sendMultipartTextMessage",
                    String.class,
                    String.class,
                    mMessageText.getClass(),
                    mSentIntents.getClass(),
                    mReceivedIntents.getClass(),
                    int.class);

            sendMultipartMessageMethodM.invoke(msm, destAddr, srbAddr, textSms, sentIntent, deliveryIntent, sentSimId);
            invokeResult = true;

        } catch (ClassNotFoundException localClassNotFoundException) {
            invokeResult = false;
        } catch (NoSuchMethodException localNoSuchMethodExceptionM) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        return invokeResult;
    }

    private static boolean sendMultipartViaMultiSim(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                                    final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int simId) {

        boolean invokeResult = false;

        try {
            final Class<?> MultiSmsManagerClass = Class.forName("android.telephony.MultiSimSmsManager");
            final Method multiSmsManagerMethod = MultiSmsManagerClass.getDeclaredMethod("getDefault", int.class);
            final Object smsManager = multiSmsManagerMethod.invoke(null, simId);
            if (smsManager instanceof SmsManager) {
                ((SmsManager) smsManager).sendMultipartTextMessage(destAddr, srbAddr, textSms, sentIntent, deliveryIntent);
                invokeResult = true;
            }
        } catch (ClassNotFoundException localClassNotFoundException) {
            invokeResult = false;
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        return invokeResult;
    }


    private static boolean sendMultipartViaGemini(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                                  final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int simId) {
        boolean invokeResult = false;

        try {
            final ArrayList<String> mMessageText = new ArrayList<String>(1);
            final ArrayList<PendingIntent> mStatusReportIntents = new ArrayList<PendingIntent>(1);
            final Class<?> GeminiSmsManager = Class.forName("android.telephony.gemini.GeminiSmsManager");
            final Method gsmMethod = GeminiSmsManager.getDeclaredMethod(
                    "sendMultipartTextMessageGemini",
                    String.class,
                    String.class,
                    mMessageText.getClass(),
                    int.class,
                    mStatusReportIntents.getClass(),
                    mStatusReportIntents.getClass());

            if (gsmMethod != null) {
                gsmMethod.invoke(null, destAddr, srbAddr, textSms, simId, sentIntent, deliveryIntent);
                invokeResult = true;
            }
        } catch (ClassNotFoundException ex) {
            invokeResult = false;
        } catch (NoSuchMethodException ex2) {
            invokeResult = false;
        } catch (IllegalAccessException ex3) {
            invokeResult = false;
        } catch (IllegalArgumentException ex4) {
            invokeResult = false;
        } catch (InvocationTargetException ex5) {
            invokeResult = false;
        }

        return invokeResult;
    }

    private static boolean sendMultipartViaExt(final String destAddr, final String srbAddr, final ArrayList<String> textSms,
                                               final ArrayList<PendingIntent> sentIntent, final ArrayList<PendingIntent> deliveryIntent, final int simId) {
        boolean invokeResult = false;

        try {
            // The parameter types come from the runtime classes of the arguments. This only
            // matches if the callers pass ArrayList instances exactly, and a null list would throw
            // NullPointerException before the lookup.
            final Method method = SmsManager.class.getDeclaredMethod("sendMultipartTextMessageExt", String.class, String.class,
                    textSms.getClass(), sentIntent.getClass(), deliveryIntent.getClass(), Bundle.class, int.class);
            if (method != null) {
                method.invoke(SmsManager.getDefault(), destAddr, srbAddr, textSms, sentIntent, deliveryIntent, new Bundle(), simId);
                invokeResult = true;
            }
        } catch (NoSuchMethodException localNoSuchMethodException) {
            invokeResult = false;
        } catch (IllegalAccessException localIllegalAccessException) {
            invokeResult = false;
        } catch (IllegalArgumentException localIllegalArgumentException) {
            invokeResult = false;
        } catch (InvocationTargetException localInvocationTargetException) {
            invokeResult = false;
        }

        return invokeResult;
    }

    /**
     * Builds a query fragment with the multi-SIM flag (ABY) and the SIM ready state (ABZ).
     */
    public static String buildSimInfoQuery(final Context context) {
        // Example output: "ABY=1&ABZ=2" for a multi-SIM device where only the first SIM is ready.
        StringBuilder value = new StringBuilder();

        final int isMultiSim = DualSimUtil.boolToInt(isMultiSimDevice(context));
        value.append("ABY=").append(isMultiSim).append("&");

        final int simReadyStatus = getSimReadyState(context);
        value.append("ABZ=").append(simReadyStatus);

        return value.toString();

    }

    private static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }


    @SuppressLint("DefaultLocale")
    private static boolean isNubiaDevice() {
        // toLowerCase here uses the default locale, unlike the manufacturer check, which passes it
        // explicitly.
        return Build.BRAND.toLowerCase().contains("nubia");
    }

}
