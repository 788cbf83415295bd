package com.velvetec.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Computes signing-certificate digests of installed packages and their archives.
 */
public final class VelveTecClientIpChangeListener {
    public static final int PAD_LENGTH = 9;
    /**
     * Byte source for decodeBytes. Each class and field name read through reflection is rebuilt
     * from entries of this array, and the calls here use indexes 36, 21 and 6 as start values,
     * offsets and lengths, so those indexes must stay in range.
     */
    private static byte[] keyBytes = new byte[]{};
    /**
     * Key characters shared by both string decoders: keyA to keyD feed the round function of
     * decryptString, and keyE sets the table width in decryptKeyed.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    private static char keyE;
    /**
     * Square character table for decryptKeyed, held in masked form; decryptKeyed unmasks a copy on
     * each call and leaves this array untouched.
     */
    private static char[] table = new char[]{};
    /**
     * Rolling counters kept in the range 0 to 127 with % 128; their parity picks between paired
     * branches in several methods, so each method that touches them changes the path the next
     * caller takes.
     */
    private static int stateA = 1;
    private static int stateB;
    /**
     * Separate pair of rolling counters that only the two string decoders advance, so decoding
     * does not disturb stateA and stateB.
     */
    private static int decodeStep = 1;
    private static int decodeCursor;

    static {
        // Keys must be set before any decoder runs, because every public method decodes a string
        // before it returns or reports.
        initKeys();
        // stateB is still 0 here, so step is 37 and stateA becomes 37 % 128 = 37; 37 is odd, so
        // the block below is skipped.
        int step = stateB + 37;
        stateA = step % 128;
        if (step % 2 == 0) {
            int trap = 72 / 0;
        }
    }

    /**
     * Assigns every key character and the table in one place; the static initializer calls it, and
     * decoders read these fields only after that.
     */
    static void initKeys() {
        keyB = '\u1a50';
        keyC = '\u3e26';
        keyD = '\u9783';
        keyA = '\ub9f5';
        table = new char[]{};
        keyE = '\u9c0a';
    }

    /**
     * Chooses the signatures to hash from PackageInfo.signingInfo. Null is returned when the
     * package info or its signingInfo is null, and digestsOf then returns null as well.
     */
    @Nullable
    private static Signature[] signaturesOf(PackageInfo packageInfo) {
        if (packageInfo != null) {
            int step = stateB + 111;
            stateA = step % 128;
            if (step % 2 == 0) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                int trap = 63 / 0;
                if (signingInfo == null) {
                    return null;
                }
            } else if (packageInfo.signingInfo == null) {
                return null;
            }
            // With one signer, the certificate history also covers rotated keys; with several
            // signers, the history is not used and the current contents signers are returned
            // instead.
            if (!packageInfo.signingInfo.hasMultipleSigners()) {
                return packageInfo.signingInfo.getSigningCertificateHistory();
            }
            // Counter update only; it does not affect the value returned.
            stateB = (stateA + 29) % 128;
            return packageInfo.signingInfo.getApkContentsSigners();
        }
        return null;
    }

    /**
     * Hashes the first certificate of one entry inside an archive file, read straight from the JAR
     * rather than through PackageManager. The entry name comes from decryptKeyed. A missing entry
     * or an entry with no certificates gives null. An exception is reported through the cached
     * setX method and also ends in null.
     */
    @Nullable
    private static String[] digestOfFile(File file) {
        try {
            // Opening the file is outside the inner try, so an unreadable or non-archive file goes
            // to the outer handler and is rethrown through sneakyThrow instead of giving null.
            JarFile jar = new JarFile(file);
            String[] digest = null;
            try {
                Object[] decoded = new Object[1];
                decryptKeyed((ViewConfiguration.getFadingEdgeLength() >> 16) + 19, (byte) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 89), "", decoded);
                // A fresh 10 KB buffer is used only as scratch space for draining the entry; its
                // contents are never read.
                Certificate[] certs = readCertificates(jar, jar.getJarEntry(((String) decoded[0]).intern()), new byte[10240]);
                // Only the first certificate is hashed, even when the entry carries several.
                if (certs != null) {
                    digest = certDigest(certs[0]);
                    stateB = (stateA + 5) % 128;
                }
            } catch (Exception e) {
                // Both terms come to 0 for these arguments: the length of (0, 0) is 0.0, so the
                // sign test yields 0 and the decoded length is 57. The empty-string indexOf is 0,
                // so the offset is 112.
                float pointLength = PointF.length(0.0F, 0.0F);
                int length = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 57;
                byte offset = (byte) (TextUtils.indexOf("", "") + 112);
                Object[] decoded = new Object[1];
                decryptKeyed(length, offset, "", decoded);
                String message = ((String) decoded[0]).intern();
                // The exception message is passed as the single format argument, which makes this
                // report differ from the two-argument isMyIpServiceRunning form used elsewhere.
                Object[] formatArgs = {e.getMessage()};
                try {
                    Object[] args = new Object[3];
                    args[2] = formatArgs;
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    // resolved reflectively once and cached by id
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    // The integer key names this method in the shared cache; every site that needs
                    // the three-argument setX uses -1265471612, so the first site to run fills the
                    // slot for the others.
                    Object method = cache.get(-1265471612);
                    if (method == null) {
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        // The class id, key and character passed to loadClass are built from clock
                        // and process values whose sign terms are fixed in normal use; here a
                        // non-negative thread time gives 44 - 1 = 43.
                        int classId = 44 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                        int classKey = 12327 - (android.os.Process.myPid() >> 22);
                        long uptime = SystemClock.uptimeMillis();
                        method = ((Class) ReflectionCache.loadClass(classId, classKey,
                                (char) (35813 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1))))
                                .getMethod("setX", boolean.class, String.class, Object[].class);
                        cache.put(-1265471612, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    // Method.invoke wraps anything the target throws in an
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // exception; a failure in the lookup itself has no cause and is rethrown as
                    // is.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // Reached after a successful digest or after a handled exception; the parity of this
            // step only decides whether the block below runs.
            int step = stateB + 57;
            stateA = step % 128;
            if (step % 2 == 0) {
                int trap = 24 / 0;
            }
            return digest;
        } catch (Throwable thrown) {
            // Any checked exception left over, such as an IOException from opening the JAR, leaves
            // the method unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the digest pair of the calling app's own signing certificate, or null. A null
     * context, a missing PackageManager, an unknown package name, a null PackageInfo and any
     * exception each lead to a report through a cached reflective method and then null; only the
     * success path reaches digestsOf.
     */
    @Nullable
    public static String[] getCertDigests(Context context) {
        try {
            // The two branches differ only in the counter parity and in how the decoded length and
            // loadClass arguments are derived; both report and then fall through to return null.
            if (context == null) {
                int step = stateB + 113;
                stateA = step % 128;
                if (step % 2 == 0) {
                    float maxVolume = AudioTrack.getMaxVolume();
                    int length = 46 << (maxVolume > 2.0F ? 1 : maxVolume == 2.0F ? 0 : -1);
                    Object[] decoded = new Object[1];
                    decryptString("", length, decoded);
                    String message = ((String) decoded[0]).intern();
                    try {
                        Object[] args = new Object[2];
                        args[1] = message;
                        args[0] = Boolean.FALSE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(1432579138);
                        if (method == null) {
                            int classId = 43 - (ViewConfiguration.getTapTimeout() >> 16);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            method = ((Class) ReflectionCache.loadClass(classId,
                                    (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 12327,
                                    (char) (ExpandableListView.getPackedPositionChild(0L) + 35813)))
                                    .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                            cache.put(1432579138, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    float maxVolume = AudioTrack.getMaxVolume();
                    int length = 60 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                    Object[] decoded = new Object[1];
                    decryptString("", length, decoded);
                    String message = ((String) decoded[0]).intern();
                    try {
                        Object[] args = new Object[2];
                        args[1] = message;
                        args[0] = Boolean.FALSE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(1432579138);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(43 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    12326 - ImageFormat.getBitsPerPixel(0),
                                    (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 35812)))
                                    .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                            cache.put(1432579138, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                return null;
            }
            PackageManager pm = context.getPackageManager();
            // Without a PackageManager no lookup is possible, so this reports and returns null
            // rather than letting getPackageInfo fail later.
            if (pm == null) {
                int length = 114 - AndroidCharacter.getMirror('0');
                Object[] decoded = new Object[1];
                decryptString("", length, decoded);
                String message = ((String) decoded[0]).intern();
                try {
                    Object[] args = new Object[2];
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(1432579138);
                    if (method == null) {
                        int classId = TextUtils.indexOf("", "") + 43;
                        float minVolume = AudioTrack.getMinVolume();
                        method = ((Class) ReflectionCache.loadClass(classId, 12327 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) (35812 - View.combineMeasuredStates(0, 0))))
                                .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                        cache.put(1432579138, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // The request flag depends on SigningSupport.isSigningInfoAvailable; getArchiveDigests
            // checks SDK_INT directly instead, so the two can pick different flags on the same
            // device.
            int i = SigningSupport.isSigningInfoAvailable() ? 134217728 : 64;
            try {
                // The app's own package name is used here. getArchiveDigests and getPackageDigests
                // instead treat their filePath argument as the name to look up.
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), i);
                // Even on success a report is sent first, through a third cached method under its
                // own id, before the digest is computed.
                if (packageInfo != null) {
                    int length = View.MeasureSpec.getMode(0) + 39;
                    byte offset = (byte) (-16777149 - Color.rgb(0, 0, 0));
                    Object[] decoded = new Object[1];
                    decryptKeyed(length, offset, "", decoded);
                    String message = ((String) decoded[0]).intern();
                    try {
                        Object[] args = new Object[2];
                        args[1] = message;
                        args[0] = Boolean.FALSE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(-1850429142);
                        if (method == null) {
                            int classId = 43 - View.resolveSize(0, 0);
                            int classKey = (ViewConfiguration.getTapTimeout() >> 16) + 12327;
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.loadClass(classId, classKey,
                                    (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 35811)))
                                    .getMethod("Api$AnyClient", boolean.class, String.class);
                            cache.put(-1850429142, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    // The report above sits inside the try, so an Exception rethrown from the
                    // invoked method lands in the generic handler below and yields null instead of
                    // a digest.
                    return digestsOf(packageInfo);
                }
                // A null PackageInfo is reported, with the Boolean flag set to TRUE on one parity
                // and FALSE on the other, and null is returned on both paths.
                int step = stateB + 93;
                stateA = step % 128;
                if (step % 2 == 0) {
                    int length = (ViewConfiguration.getTapTimeout() >>> 73) * 49;
                    Object[] decoded = new Object[1];
                    decryptString("", length, decoded);
                    String message = ((String) decoded[0]).intern();
                    try {
                        Object[] args = new Object[2];
                        args[1] = message;
                        args[0] = Boolean.TRUE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(1432579138);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(43 - TextUtils.getOffsetAfter("", 0),
                                    12327 - View.resolveSizeAndState(0, 0, 0),
                                    (char) (35812 - Drawable.resolveOpacity(0, 0))))
                                    .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                            cache.put(1432579138, method);
                        }
                        ((Method) method).invoke(null, args);
                        return null;
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                int length = (ViewConfiguration.getTapTimeout() >> 16) + 63;
                Object[] decoded = new Object[1];
                decryptString("", length, decoded);
                String message = ((String) decoded[0]).intern();
                try {
                    Object[] args = new Object[2];
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(1432579138);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 43,
                                12327 - View.resolveSize(0, 0), (char) (35812 - Color.green(0))))
                                .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                        cache.put(1432579138, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The package name was not found; this reports without the exception message and
                // returns null.
                int length = 68 - TextUtils.indexOf("", '0', 0);
                Object[] decoded = new Object[1];
                decryptString("", length, decoded);
                String message = ((String) decoded[0]).intern();
                try {
                    Object[] args = new Object[2];
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(1432579138);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 43,
                                12327 - KeyEvent.normalizeMetaState(0), (char) (TextUtils.indexOf("", '0', 0) + 35813)))
                                .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                        cache.put(1432579138, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (Exception e) {
                // Catches every other Exception from the lookup or the success path, including one
                // rethrown by an invoked report, and passes its message on as a format argument.
                int length = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 43;
                Object[] decoded = new Object[1];
                decryptString("", length, decoded);
                String message = ((String) decoded[0]).intern();
                Object[] formatArgs = {e.getMessage()};
                try {
                    Object[] args = new Object[3];
                    args[2] = formatArgs;
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(-1265471612);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(43 - View.MeasureSpec.getSize(0),
                                KeyEvent.keyCodeFromString("") + 12327,
                                (char) (TextUtils.getCapsMode("", 0, 0) + 35812)))
                                .getMethod("setX", boolean.class, String.class, Object[].class);
                        cache.put(-1265471612, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gets the installed package named by filePath, reads a String field from its ApplicationInfo
     * through a class and field whose names are decoded at run time, and parses that path again
     * with getPackageArchiveInfo. The result of that parse goes to digestsOf, so the digest comes
     * from the archive on disk rather than from the installed record.
     */
    @Nullable
    public static String[] getArchiveDigests(Context context, String filePath) {
        try {
            // Counter update only; it does not affect the value returned.
            stateB = (stateA + 91) % 128;
            try {
                // A non-null context does not guarantee a PackageManager; a null one makes the
                // next call throw, and the catch below turns that into a report and null.
                if (context != null) {
                    PackageManager pm = context.getPackageManager();
                    int i;
                    // API 28 and later request GET_SIGNING_CERTIFICATES, which fills signingInfo;
                    // older levels request GET_SIGNATURES. The same flag is reused for the archive
                    // parse so both calls fill the same fields.
                    if (Build.VERSION.SDK_INT >= 28) {
                        i = PackageManager.GET_SIGNING_CERTIFICATES;
                    } else {
                        stateA = (stateB + 55) % 128;
                        i = PackageManager.GET_SIGNATURES;
                    }
                    // Despite its name, filePath is passed as a package name here; a name that is
                    // not installed throws NameNotFoundException, which the generic catch reports
                    // before returning null.
                    ApplicationInfo ai = pm.getPackageInfo(filePath, i).applicationInfo;
                    byte[] classKey = keyBytes;
                    Object[] decodedClass = new Object[1];
                    // The class name is rebuilt from keyBytes[36] and keyBytes[21]; the field name
                    // below uses the same bytes in a different role plus keyBytes[6], so changing
                    // any of them changes both names.
                    decodeBytes((short) classKey[36], (short) (classKey[36] | 7), classKey[21], decodedClass);
                    Class<?> cls = Class.forName((String) decodedClass[0]);
                    byte[] fieldKey = keyBytes;
                    Object[] decodedField = new Object[1];
                    decodeBytes((short) fieldKey[21], (short) fieldKey[6], fieldKey[36], decodedField);
                    // The field must be public, because getField does not return other fields; its
                    // value is cast to String and used as the archive path.
                    String archivePath = (String) cls.getField((String) decodedField[0]).get(ai);
                    // getPackageArchiveInfo can return null for an unreadable path, and digestsOf
                    // then fails on that null, reports it and returns null.
                    return digestsOf(pm.getPackageArchiveInfo(archivePath, i));
                }
                // With no context, nothing is looked up; this reports and returns null.
                int length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 69;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                byte offset = (byte) (110
                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                Object[] decoded = new Object[1];
                decryptKeyed(length, offset, "", decoded);
                String message = ((String) decoded[0]).intern();
                try {
                    Object[] args = new Object[2];
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(1432579138);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(43 - ExpandableListView.getPackedPositionGroup(0L),
                                TextUtils.indexOf("", '0', 0) + 12328,
                                (char) ((ViewConfiguration.getTouchSlop() >> 8) + 35812)))
                                .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                        cache.put(1432579138, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                stateB = (stateA + 7) % 128;
                return null;
            } catch (Exception e) {
                // Any failure in the lookup, the reflection or the digest is reported with its
                // message, and null is returned.
                int length = 61 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                byte offset = (byte) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 2);
                Object[] decoded = new Object[1];
                decryptKeyed(length, offset, "", decoded);
                String message = ((String) decoded[0]).intern();
                Object[] formatArgs = {e.getMessage()};
                try {
                    Object[] args = new Object[3];
                    args[2] = formatArgs;
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(-1265471612);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(43 - View.getDefaultSize(0, 0),
                                (android.os.Process.myPid() >> 22) + 12327, (char) (35812 - TextUtils.getTrimmedLength(""))))
                                .getMethod("setX", boolean.class, String.class, Object[].class);
                        cache.put(-1265471612, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            // Throwables from the reporting calls are rethrown unchecked rather than turned into
            // null.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Like getArchiveDigests it resolves a path from the installed package's ApplicationInfo, but
     * it requests no extra flags and hashes the archive's entry certificates with digestOfFile
     * instead of PackageManager signature data.
     */
    @Nullable
    public static String[] getPackageDigests(Context context, String filePath) {
        try {
            stateA = (stateB + 23) % 128;
            String[] digest;
            try {
                // A null context is reported and gives null without any lookup.
                if (context == null) {
                    int length = TextUtils.indexOf("", '0') + 55;
                    Object[] decoded = new Object[1];
                    decryptString("", length, decoded);
                    String message = ((String) decoded[0]).intern();
                    try {
                        Object[] args = new Object[2];
                        args[1] = message;
                        args[0] = Boolean.FALSE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(1432579138);
                        if (method == null) {
                            int classId = TextUtils.lastIndexOf("", '0', 0, 0) + 44;
                            int classKey = MotionEvent.axisFromString("") + 12328;
                            long uptime = SystemClock.uptimeMillis();
                            method = ((Class) ReflectionCache.loadClass(classId, classKey,
                                    (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 35811)))
                                    .getMethod("isMyIpServiceRunning", boolean.class, String.class);
                            cache.put(1432579138, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    return null;
                }
                // Flags of 0 are enough, because only applicationInfo is read and the signatures
                // come from the file itself.
                ApplicationInfo ai = context.getPackageManager().getPackageInfo(filePath, 0).applicationInfo;
                byte[] classKey = keyBytes;
                Object[] decodedClass = new Object[1];
                decodeBytes((short) classKey[36], (short) (classKey[36] | 7), classKey[21], decodedClass);
                Class<?> cls = Class.forName((String) decodedClass[0]);
                byte[] fieldKey = keyBytes;
                Object[] decodedField = new Object[1];
                decodeBytes((short) fieldKey[21], (short) fieldKey[6], fieldKey[36], decodedField);
                // The decoded names must match those in getArchiveDigests, since the same bytes
                // and arguments are used; the value read is the path of the archive to open.
                String str = (String) cls.getField((String) decodedField[0]).get(ai);
                // digestOfFile returns null when the entry has no certificates, and that null is
                // returned as is, without a report.
                digest = digestOfFile(new File(str));
            } catch (Exception e) {
                // Exceptions from the lookup, the reflection or the path read are reported with
                // their message, and the method then returns null.
                int length = 47 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                byte offset = (byte) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 92);
                Object[] decoded = new Object[1];
                decryptKeyed(length, offset, "", decoded);
                String message = ((String) decoded[0]).intern();
                Object[] formatArgs = {e.getMessage()};
                try {
                    Object[] args = new Object[3];
                    args[2] = formatArgs;
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(-1265471612);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(43 - Color.blue(0), 12326 - ImageFormat.getBitsPerPixel(0),
                                (char) (35811 - ImageFormat.getBitsPerPixel(0))))
                                .getMethod("setX", boolean.class, String.class, Object[].class);
                        cache.put(-1265471612, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                return null;
            }
            // Counter update only; it is reached only on the success path.
            stateA = (stateB + 9) % 128;
            return digest;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads one JAR entry to its end and then returns that entry's certificates, or null on any
     * read, close or lookup failure. The caller's buffer is scratch space for the drain and is
     * never inspected.
     */
    @Nullable
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] cache) {
        // Counter update only; it does not affect the value returned.
        stateA = (stateB + 77) % 128;
        InputStream inputStream;
        try {
            // A null entry makes this call throw, which the catch below turns into null before the
            // later null check is reached.
            inputStream = jarFile.getInputStream(jarEntry);
            // an entry's certificates are only available once it has been read completely
            while (inputStream.read(cache, 0, cache.length) != -1) {
            }
        } catch (Exception e) {
            return null;
        }
        // The parity of this step decides only whether the block after close runs; it does not
        // change the result.
        int step = stateB + 123;
        stateA = step % 128;
        try {
            inputStream.close();
            if (step % 2 == 0) {
                int trap = 43 / 0;
            }
        } catch (Exception e) {
            return null;
        }
        // Closing comes before this check so the stream is released on every path that opened it.
        if (jarEntry == null) {
            return null;
        }
        try {
            // Returns null for an unsigned entry; any exception here also gives null.
            return jarEntry.getCertificates();
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Hashes the first signature of a PackageInfo. The signature bytes are parsed as an X.509
     * certificate, a digest algorithm name is taken from the certificate's signature algorithm,
     * and the encoded certificate is hashed with it. The result is {algorithm, formatted digest}.
     * Null signatures give null silently, while exceptions are reported and give null.
     */
    @Nullable
    public static String[] digestsOf(PackageInfo packageInfo) {
        try {
            // The parity selects between two branches that pick the same signature source; only
            // one of them runs the division before the choice.
            int step = stateA + 31;
            stateB = step % 128;
            int parity = step % 2;
            InputStream stream = null;
            try {
                String[] digest;
                try {
                    Signature[] sigs;
                    // When SigningSupport reports support the signatures come from signaturesOf;
                    // otherwise the legacy signatures field is read, and a null packageInfo then
                    // throws and is caught below.
                    if (parity != 0) {
                        boolean signingInfoAvailable = SigningSupport.isSigningInfoAvailable();
                        int trap = 72 / 0;
                        if (signingInfoAvailable) {
                            sigs = signaturesOf(packageInfo);
                        } else {
                            sigs = packageInfo.signatures;
                            stateB = (stateA + 39) % 128;
                        }
                    } else if (SigningSupport.isSigningInfoAvailable()) {
                        sigs = signaturesOf(packageInfo);
                    } else {
                        sigs = packageInfo.signatures;
                        stateB = (stateA + 39) % 128;
                    }
                    // Null signatures return without any report; the finally-style close further
                    // down is skipped, which is harmless because no stream exists yet.
                    if (sigs == null) {
                        return null;
                    }
                    // Only the first signature is used; an empty array throws
                    // ArrayIndexOutOfBoundsException, which the catch below reports before
                    // returning null.
                    byte[] signature = sigs[0].toByteArray();
                    stream = new ByteArrayInputStream(signature);
                    // Both sign terms are fixed in normal use: a thread id shifted right by 22 is
                    // 0 for small ids, and positive uptime gives 21 - 1 = 20 as the offset.
                    int typeLength = (android.os.Process.myTid() >> 22) + 4;
                    long elapsed = SystemClock.elapsedRealtime();
                    byte typeOffset = (byte) (21 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1));
                    Object[] decodedType = new Object[1];
                    decryptKeyed(typeLength, typeOffset, "", decodedType);
                    // The certificate type passed to CertificateFactory is decoded at run time,
                    // and the cast assumes that factory produces X.509 certificates.
                    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance(((String) decodedType[0])
                            .intern()).generateCertificate(stream);
                    // The name is lowercased before splitting so the decoded separator matches
                    // whatever case the provider reports; only the part before the first match is
                    // kept and uppercased for MessageDigest.
                    String sigAlg = cert.getSigAlgName().toLowerCase();
                    int separatorLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 4;
                    byte separatorOffset = (byte) (62 - Color.green(0));
                    Object[] decodedSeparator = new Object[1];
                    decryptKeyed(separatorLength, separatorOffset, "", decodedSeparator);
                    String alg = sigAlg.split(((String) decodedSeparator[0]).intern())[0].toUpperCase();
                    // Unlike certDigest, the first element is the shortened, uppercased digest
                    // algorithm rather than the full signature algorithm name.
                    digest = new String[]{alg,
                            ByteFormatter.format(MessageDigest.getInstance(alg).digest(cert.getEncoded()))};
                } catch (Exception e) {
                    // An unknown digest algorithm, bad certificate bytes or a null signature
                    // source all arrive here, are reported with their message, and return null
                    // after the stream is closed.
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int length = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 43;
                    Object[] decoded = new Object[1];
                    decryptString("", length, decoded);
                    String message = ((String) decoded[0]).intern();
                    Object[] formatArgs = {e.getMessage()};
                    try {
                        Object[] args = new Object[3];
                        args[2] = formatArgs;
                        args[1] = message;
                        args[0] = Boolean.FALSE;
                        Map<Integer, Object> cache = ReflectionCache.methods;
                        Object method = cache.get(-1265471612);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(43 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                    12327 - (ViewConfiguration.getEdgeSlop() >> 16),
                                    (char) ((ViewConfiguration.getTouchSlop() >> 8) + 35812)))
                                    .getMethod("setX", boolean.class, String.class, Object[].class);
                            cache.put(-1265471612, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    // The stream is null when the failure happened before it was created; closing
                    // is attempted only when it exists, and null is returned on every path.
                    if (stream != null) {
                        try {
                            stream.close();
                            return null;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            return null;
                        }
                    }
                    return null;
                }
                // On success the stream is set by this point, so it can be closed without a null
                // check; a close failure is printed and the digest is still returned.
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return digest;
            } catch (Throwable t) {
                // Throwables rethrown from the reporting call close the stream on the way out
                // before being rethrown.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw t;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns one certificate into {full signature algorithm name, formatted digest of the encoded
     * certificate}. The digest algorithm is the part of the lowercased name before the decoded
     * separator, uppercased. A certificate that is not X.509 gives null without a report, and a
     * failure during hashing is reported and gives null.
     */
    @Nullable
    private static String[] certDigest(Certificate cert) {
        try {
            int step = stateA + 45;
            int next = step % 128;
            stateB = next;
            // The type is checked before the parity test so the later branch needs no cast check.
            boolean isX509 = cert instanceof X509Certificate;
            if (step % 2 != 0) {
                int trap = 11 / 0;
            }
            // Non-X.509 certificates give null without a report.
            if (!isX509) {
                next += 73;
                stateA = next % 128;
                if (next % 2 == 0) {
                    int trap = 21 / 0;
                }
                return null;
            }
            try {
                String[] digest = new String[2];
                // The first element keeps the provider's own spelling, whereas digestsOf stores
                // the shortened, uppercased digest name.
                digest[0] = ((X509Certificate) cert).getSigAlgName();
                String sigAlg = digest[0].toLowerCase();
                int separatorLength = KeyEvent.normalizeMetaState(0) + 4;
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                byte separatorOffset = (byte) (61 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                Object[] decodedSeparator = new Object[1];
                decryptKeyed(separatorLength, separatorOffset, "", decodedSeparator);
                // MessageDigest.getInstance throws NoSuchAlgorithmException when the derived name
                // is not a supported digest, which the catch below reports.
                digest[1] = ByteFormatter.format(MessageDigest.getInstance(sigAlg.split(((String) decodedSeparator[0]).intern())[0]
                        .toUpperCase()).digest(cert.getEncoded()));
                return digest;
            } catch (Exception e) {
                // The packed child of 0L is 0 and the pressed-state duration shifted right by 16
                // is 0 in normal use, so this decodes length 59 with offset 92.
                int length = ExpandableListView.getPackedPositionChild(0L) + 59;
                byte offset = (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 92);
                Object[] decoded = new Object[1];
                decryptKeyed(length, offset, "", decoded);
                String message = ((String) decoded[0]).intern();
                Object[] formatArgs = {e.getMessage()};
                try {
                    Object[] args = new Object[3];
                    args[2] = formatArgs;
                    args[1] = message;
                    args[0] = Boolean.FALSE;
                    Map<Integer, Object> cache = ReflectionCache.methods;
                    Object method = cache.get(-1265471612);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(43 - (android.os.Process.myPid() >> 22),
                                TextUtils.getOffsetAfter("", 0) + 12327, (char) (35812 - Color.alpha(0))))
                                .getMethod("setX", boolean.class, String.class, Object[].class);
                        cache.put(-1265471612, method);
                    }
                    ((Method) method).invoke(null, args);
                    return null;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Block cipher over pairs of chars, 16 rounds per pair.
    private static void decryptString(String key, int size, Object[] result) {
        // Each call parses the key string into chars and decodes it in two-char blocks. The result
        // is cut to size chars, so the input must hold an even count of at least size chars. A
        // null key leaves chars null, which fails at the first length read.
        char[] chars;
        // The parity of decodeStep picks between two ways of reading the key; on the odd path the
        // method throws instead of decoding.
        if (key != null) {
            int step = decodeStep + 115;
            decodeCursor = step % 128;
            if (step % 2 != 0) {
                key.toCharArray();
                throw null;
            }
            chars = key.toCharArray();
        } else {
            chars = null;
        }
        // The cursor object holds the read position across iterations; it advances by two per
        // block.
        CipherCursor indicator = new CipherCursor();
        // The output buffer matches the input length; the final String keeps only its first size
        // chars.
        char[] plain = new char[chars.length];
        indicator.position = 0;
        char[] data = new char[2];
        // Counter update only; it does not affect the decoded text.
        decodeCursor = (decodeStep + 77) % 128;
        while (true) {
            int index = indicator.position;
            if (index >= chars.length) {
                break;
            }
            // Reading index + 1 assumes an even input length; an odd length throws
            // ArrayIndexOutOfBoundsException on the last block.
            data[0] = chars[index];
            index++;
            data[1] = chars[index];
            decodeStep = (decodeCursor + 1) % 128;
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so the rounds
            // undo each other's mixing in the opposite order from encoding.
            int sum = 58224;
            for (int i = 0; i < 16; i++) {
                decodeStep = (decodeCursor + 125) % 128;
                char second = data[1];
                char first = data[0];
                // The second char is decoded first, using the first char, two key words and the
                // running sum. Each key word is the char key XORed with the long constant and
                // truncated back to 16 bits.
                char updated = (char) (second - (first + sum ^ (first << 4) + (char) (int) (keyA ^ 0x6a954a91e6871b14L)
                        ^ (first >>> 5) + (char) (int) (keyD ^ 0x6a954a91e6871b14L)));
                data[1] = updated;
                // The first char is then decoded using the updated second char and the other two
                // key words. That dependency means the two lines cannot swap order.
                int mixed = updated + sum ^ (updated << 4) + (char) (int) (keyB ^ 0x6a954a91e6871b14L);
                data[0] = (char) (first - ((updated >>> 5) + (char) (int) (keyC ^ 0x6a954a91e6871b14L) ^ mixed));
                sum -= 40503;
            }
            int position = indicator.position;
            plain[position] = data[0];
            plain[position + 1] = data[1];
            indicator.position = position + 2;
        }
        // Only the first size chars are kept; size larger than the input length throws.
        result[0] = new String(plain, 0, size);
    }

    // Digraph substitution over a square character table, then a fixed XOR mask.
    private static void decryptKeyed(int size, byte keyOffset, String encoded, Object[] result) {
        // A null input string leaves chars null, which fails as soon as a char is read.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        DigraphState state = new DigraphState();
        // The static table is left alone; when it is non-null, each entry is XORed with the long
        // constant into a new array, and that copy is the alphabet used below.
        char[] alphabet = table;
        if (alphabet != null) {
            decodeStep = (decodeCursor + 87) % 128;
            int length = alphabet.length;
            char[] unmasked = new char[length];
            restart:
            while (true) {
                for (int index = 0; index < length; index++) {
                    int step = decodeStep + 25;
                    decodeCursor = step % 128;
                    if (step % 2 != 0) {
                        unmasked[index] = (char) (int) (alphabet[index] % 5320156319854730253L);
                        continue restart;
                    }
                    unmasked[index] = (char) (int) (alphabet[index] ^ 0x49d4fdfc4a7d9c0dL);
                }
                alphabet = unmasked;
                break;
            }
        }
        // The table width comes from keyE XORed with the same long constant and truncated to a
        // char; every row, column and index below uses it, so table.length should equal columns *
        // columns.
        char columns = (char) (int) (0x49d4fdfc4a7d9c0dL ^ keyE);
        char[] decodedChars = new char[size];
        int maxEven;
        // An odd size leaves one trailing char outside every pair; it is only shifted down by
        // keyOffset.
        if (size % 2 != 0) {
            maxEven = size - 1;
            decodedChars[maxEven] = (char) (chars[maxEven] - keyOffset);
        } else {
            maxEven = size;
        }
        // Pairs are decoded only when at least two chars are paired.
        if (maxEven > 1) {
            decodeStep = (decodeCursor + 11) % 128;
            state.index = 0;
            while (true) {
                int index = state.index;
                if (index >= maxEven) {
                    break;
                }
                int step = decodeStep + 77;
                decodeCursor = step % 128;
                // The parity of decodeStep picks the partner char: on odd steps chars[0],
                // otherwise the next char. Equal pairs skip the table and are only shifted down by
                // keyOffset.
                if (step % 2 != 0 ? (state.first = chars[index]) == (state.second = chars[0])
                        : (state.first = chars[index]) == (state.second = chars[index + 1])) {
                    decodedChars[index] = (char) (state.first - keyOffset);
                    decodedChars[index + 1] = (char) (state.second - keyOffset);
                } else {
                    // Each char value is a cell number in the square: with a 4-wide table, value 9
                    // sits in row 9 / 4 = 2 and column 9 % 4 = 1.
                    char first = state.first;
                    int firstRow = first / columns;
                    state.firstRow = firstRow;
                    int firstColumn = first % columns;
                    state.firstColumn = firstColumn;
                    char second = state.second;
                    int secondRow = second / columns;
                    state.secondRow = secondRow;
                    int secondColumn = second % columns;
                    state.secondColumn = secondColumn;
                    // Same column: both rows move up one, wrapping with + columns - 1. In a 4-wide
                    // table, cells 5 and 9 (rows 1 and 2, column 1) become alphabet[0 * 4 + 1] and
                    // alphabet[1 * 4 + 1].
                    if (firstColumn == secondColumn) {
                        int shiftedFirst = state.firstRow = (firstRow + columns - 1) % columns;
                        int shiftedSecond = state.secondRow = (secondRow + columns - 1) % columns;
                        decodedChars[index] = alphabet[shiftedFirst * columns + firstColumn];
                        decodedChars[index + 1] = alphabet[shiftedSecond * columns + secondColumn];
                    } else if (firstRow == secondRow) {
                        // Same row: both columns move left one with the same wraparound, so in a
                        // 4-wide table, column 0 becomes column 3.
                        int shiftedFirst = state.firstColumn = (firstColumn + columns - 1) % columns;
                        int shiftedSecond = state.secondColumn = (secondColumn + columns - 1) % columns;
                        decodedChars[index] = alphabet[firstRow * columns + shiftedFirst];
                        decodedChars[index + 1] = alphabet[secondRow * columns + shiftedSecond];
                    } else {
                        // Otherwise each char keeps its row and takes the other char's column, the
                        // opposite corners of their rectangle.
                        decodedChars[index] = alphabet[firstRow * columns + secondColumn];
                        decodedChars[index + 1] = alphabet[secondRow * columns + firstColumn];
                    }
                }
                // The cursor always steps by two, so maxEven must be even, which the odd-size
                // split above ensures.
                index += 2;
                state.index = index;
            }
        }
        // The XOR with 0x359a is applied to every output char, including the unpaired tail and
        // pairs copied by the equal-char rule.
        for (int i = 0; i < size; i++) {
            decodeCursor = (decodeStep + 53) % 128;
            decodedChars[i] ^= 0x359a;
        }
        // The result goes out through the one-element array because the method returns nothing.
        result[0] = new String(decodedChars);
    }

    // Builds a string from running sums over keyBytes.
    private static void decodeBytes(short start, short offset, int length, Object[] result) {
        // Builds a byte string from running sums. The first byte comes from start, and each later
        // byte is the previous one plus source[cursor] minus 2, with cursor starting just after
        // offset. The bytes become chars with a zero high byte. The counter's parity picks how
        // start, offset and length are scaled.
        int step = stateA + 39;
        int next = step % 128;
        stateB = next;
        int value;
        int cursor;
        byte[] source;
        byte[] out;
        int last;
        // On the even path, start 1 gives a first byte of 1 * 18 + 97 = 115, and length 2 gives an
        // 59-byte buffer with last index 2 * 25 + 8 = 58, so the loop fills it exactly.
        if (step % 2 != 0) {
            value = (start >>> 9) + 120;
            cursor = offset + 97;
            source = keyBytes;
            out = new byte[length + 8];
            last = length + 55;
        } else {
            value = start * 18 + 97;
            cursor = offset + 4;
            int scaled = length * 25;
            source = keyBytes;
            out = new byte[scaled + 9];
            last = scaled + 8;
        }
        // A null source adjusts the first value on one parity and throws on the other, and the
        // later source[cursor] read still fails either way.
        if (source == null) {
            next += 17;
            stateA = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            value = cursor + value - 2;
        }
        // The byte at position last is written before the loop exits, so the output holds last + 1
        // meaningful bytes.
        int pos = 0;
        while (true) {
            cursor++;
            // Only the low 8 bits of the running sum are kept, so sums wrap modulo 256.
            out[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor puts the given high byte, here 0, above each
                // byte, so each char equals its byte value from 0 to 255.
                result[0] = new String(out, 0);
                return;
            }
            // cursor was already advanced at the top of the loop, so the first delta read is
            // source[offset-derived cursor + 1].
            byte delta = source[cursor];
            pos++;
            value = value + delta - 2;
        }
    }

    /**
     * Generic erasure removes the cast at run time, so a checked throwable leaves without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(...), so the
     * compiler sees that each path ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
