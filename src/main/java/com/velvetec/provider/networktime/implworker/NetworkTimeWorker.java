package com.velvetec.provider.networktime.implworker;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velvetec.internal.DecoderState;
import com.velvetec.internal.NetworkTimeClient;

public class NetworkTimeWorker extends Worker {

    public NetworkTimeWorker(
        @NonNull Context context,
        @NonNull WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data inputData = getInputData();
        // These key arguments must resolve to the same values as the first tuple in buildRequest,
        // or the Data key read here differs from the key written there. With an empty string,
        // lastIndexOf returns -1, so keyChar is -138141559 - (-1) = -138141558, the value
        // buildRequest gets from resolveSizeAndState(0, 0, 0) - 138141558.
        int keyChar = -138141559 - TextUtils.lastIndexOf("", '0', 0);
        int keyIndex = KeyEvent.getDeadChar(0, 0) + 94172082;
        short keyAddend = (short) TextUtils.indexOf("", "", 0);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        byte keyMask = (byte) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int keyShift = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 11;
        Object[] serverUrlKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, serverUrlKey);
        String serverUrl = inputData.getString(((String) serverUrlKey[0]).intern());

        // This tuple must match the timeout tuple in buildRequest so that getInt finds the stored
        // value.
        keyChar = -138141558 - (ViewConfiguration.getTouchSlop() >> 8);
        keyIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 94172096;
        keyAddend = (short) ExpandableListView.getPackedPositionType(0L);
        keyMask = (byte) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        keyShift = Gravity.getAbsoluteGravity(0, 0) - 7;
        Object[] timeoutKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, timeoutKey);
        // If the timeout key is absent, timeout falls back to 0.
        int timeout = inputData.getInt(((String) timeoutKey[0]).intern(), 0);

        // This tuple must match the geoCode tuple in buildRequest.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        keyChar = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 138141559;
        keyIndex = 94172113 - View.MeasureSpec.getSize(0);
        keyAddend = (short) (ViewConfiguration.getTouchSlop() >> 8);
        keyMask = (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
        keyShift = (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) - 8;
        Object[] geoCodeKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, geoCodeKey);
        String geoCode = inputData.getString(((String) geoCodeKey[0]).intern());

        /* ------------------ perform request -------------------------- */
        NetworkTimeClient networkAdapter = new NetworkTimeClient();
        // The result is read straight after this call returns, so request is relied on to have
        // filled it in by then.
        networkAdapter.request(
            serverUrl,
            timeout,
            geoCode
        );
        // The output is keyed by the result's own key, so a reader must use that same key to find
        // it.
        Data.Builder outputData = new Data.Builder();
        outputData = outputData.put(
            networkAdapter.result.getKey(),
            networkAdapter.result
        );

        // This always reports success. Any failure of the request can only be seen inside the
        // stored result.
        Result result = Result.success(outputData.build());
        // The mod keeps the counter in 0..127. For example, with workStateNext at 44 this gives
        // (44 + 85) % 128 = 1.
        workState = (workStateNext + 85) % 128;
        return result;
    }

    /**
     * Create a OneTimeWorkRequest of this Worker.
     * @return A OneTimeWorkRequest for this worker.
     */
    public static OneTimeWorkRequest buildRequest(String serverUrl, int timeout, String geoCode) {
        // Every key written here must be decoded from the same argument tuple that doWork uses to
        // read it back.
        Data.Builder inputBuilder = new Data.Builder();
        int keyChar = View.resolveSizeAndState(0, 0, 0) - 138141558;
        int keyIndex = 94172082 - Color.red(0);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        short keyAddend = (short) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
        byte keyMask = (byte) (android.os.Process.getGidForName("") + 1);
        float complexToFloat = TypedValue.complexToFloat(0);
        int keyShift = -10 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        Object[] serverUrlKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, serverUrlKey);
        inputBuilder = inputBuilder.putString(
            ((String) serverUrlKey[0]).intern(),
            serverUrl
        );

        keyChar = -138141558 - KeyEvent.getDeadChar(0, 0);
        keyIndex = 94172096 - (ViewConfiguration.getTapTimeout() >> 16);
        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
        keyAddend = (short) (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1);
        keyMask = (byte) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        keyShift = Color.rgb(0, 0, 0) + 16777209;
        Object[] timeoutKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, timeoutKey);
        inputBuilder = inputBuilder.putInt(
            ((String) timeoutKey[0]).intern(),
            timeout
        );

        packedGroup = ExpandableListView.getPackedPositionForGroup(0);
        keyChar = (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) - 138141558;
        keyIndex = 94172113 - Color.red(0);
        keyAddend = (short) (ViewConfiguration.getScrollDefaultDelay() >> 16);
        keyMask = (byte) (ViewConfiguration.getJumpTapTimeout() >> 16);
        keyShift = -9 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] geoCodeKey = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, geoCodeKey);
        inputBuilder = inputBuilder.putString(
            ((String) geoCodeKey[0]).intern(),
            geoCode
        );
        Data data = inputBuilder.build();

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> requestBuilder =
            new OneTimeWorkRequest.Builder(NetworkTimeWorker.class);
        // Every request built here carries this decoded tag.
        keyChar = -138141553 - Color.blue(0);
        keyIndex = Color.green(0) + 94172128;
        keyAddend = (short) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        keyMask = (byte) Color.red(0);
        keyShift = -8 - View.getDefaultSize(0, 0);
        Object[] tagName = new Object[1];
        decodeString(keyChar, keyIndex, keyAddend, keyMask, keyShift, tagName);

        OneTimeWorkRequest request = requestBuilder
            .addTag(((String) tagName[0]).intern())
            .setInputData(data)
            .build();
        // This also wraps into 0..127. With workState at 1 it gives (1 + 29) % 128 = 30.
        workStateNext = (workState + 29) % 128;
        return request;
    }

    private static int charBase;
    private static int offsetBase;
    private static short[] shortTable;
    private static int keyA;
    private static int workState;
    private static int workStateNext;
    private static int rotationSeed;
    private static int rotationState;

    static {
        // Both values must be set before workStateNext is derived at the end of this block. With
        // workState 1, that gives (1 + 43) % 128 = 44.
        rotationSeed = 1;
        workState = 1;
        // This must run before any decodeString call, because decoding reads lookupKey,
        // offsetBase, charBase and keyA. Running it in the static initializer guarantees that
        // order.
        initFields();
        TypedValue.complexToFraction(0, 0, 0);
        ViewConfiguration.getMaximumFlingVelocity();
        ViewConfiguration.getKeyRepeatDelay();
        TextUtils.lastIndexOf("", '0');
        TextUtils.getOffsetBefore("", 0);
        View.MeasureSpec.getMode(0);
        Color.blue(0);
        TextUtils.lastIndexOf("", '0', 0);
        ViewConfiguration.getScrollDefaultDelay();
        ViewConfiguration.getKeyRepeatTimeout();
        View.resolveSizeAndState(0, 0, 0);
        android.os.Process.getGidForName("");
        TextUtils.getOffsetAfter("", 0);
        TextUtils.indexOf("", '0', 0, 0);
        android.os.Process.getThreadPriority(0);
        ViewConfiguration.getWindowTouchSlop();
        TextUtils.indexOf("", (CharSequence) "", 0, 0);
        TypedValue.complexToFraction(0, 0, 0);
        ExpandableListView.getPackedPositionChild(0);
        android.os.Process.myTid();

        workStateNext = (workState + 43) % 128;
    }

    static void initFields() {
        lookupKey = new byte[]{-43, -48, -45, 61, -54, 57, -57, 41, 49, -33, 43, -47, -42, -47, 43, -46, -34,
                44, -48, 33, 33, -54, 57, -57, 41, 49, -33, 43, -47, -42, -47, -46, -35, 59, -59, 50, -54, 57, -57, 41,
                49, -33, 43, -47, -42, -47, -39, 46, 45, -41, -52, 38, 44, -48, -63, 61, 45, -41, 44, -41, -37, -61,
                -44, -44, -44, -44};
        offsetBase = 1341429402;
        charBase = -1112783509;
        keyA = -1248355635;
    }

    private static byte[] lookupKey;

    /**
     * Decodes one string from the lookup table and stores it in outputRef[0].
     */
    private static void decodeString(int length, int start, short shiftAmount, byte maxAmount, int shift, Object[] outputRef) {
        DecoderState shiftCtx = new DecoderState();
        StringBuilder result = new StringBuilder();
        shift += (int) ((keyA) ^ 0x9c68361bb5979ad4L);
        // This flag is true only when the adjusted shift equals -1. Only then is the length read
        // from the table instead of being taken from the argument.
        boolean shiftPositive = shift == -1;
        int loopStart;
        int maxIndex;

        if(shiftPositive) {
            rotationState = (rotationSeed + 95) % 128;
        }
        // The string length is read from the table itself
        if(shiftPositive) {
            rotationSeed = (rotationState + 81) % 128;
            byte[] table;
            if (rotationSeed % 2 == 0) {
                table = lookupKey;
                int trap =  93/0;
                if (table != null) {
                    byte[] source = lookupKey;
                    if (source != null) {
                        byte[] decoded = new byte[source.length];
                        for (int k = 0; k < decoded.length; k++) {
                            decoded[k] = (byte) (((long) source[k]) ^ 0x9c68361bb5979ad4L);
                        }
                        table = decoded;
                    }
                }
            } else {
                table = lookupKey;
                if (table != null) {
                    byte[] source = lookupKey;
                    if (source != null) {
                        byte[] decoded = new byte[source.length];
                        for (int k = 0; k < decoded.length; k++) {
                            decoded[k] = (byte) (((long) source[k]) ^ 0x9c68361bb5979ad4L);
                        }
                        table = decoded;
                    }
                }
            }

            if (table != null) {
                // The length is narrowed to byte, so it falls in -128..127. Any value of 0 or
                // below yields an empty result.
                shift = (byte) ((byte) (lookupKey[start + (int) ((offsetBase) ^ 0x9c68361bb5979ad4L)] ^ 0x9c68361bb5979ad4L) + (int) ((keyA) ^ 0x9c68361bb5979ad4L));
            } else {
                shift = (short) ((short) (shortTable[start + (int) ((offsetBase) ^ 0x9c68361bb5979ad4L)] ^ 0x9c68361bb5979ad4L) + (int) ((keyA) ^ 0x9c68361bb5979ad4L));
            }
        }
        //解密循环起始索引
        if(shift > 0) {
            rotationState = (rotationSeed + 97) % 128;
            if(rotationState % 2 != 0) {
                loopStart = start * shift % 2 << (int) ((offsetBase) - -7176426513576256812L);
                maxIndex = loopStart + (shiftPositive ? 1 : 0);
            }
            else {
                loopStart = start + shift - 2 + (int) ((offsetBase) ^ 0x9c68361bb5979ad4L);
                maxIndex = loopStart + (shiftPositive ? 1 : 0);
            }
            // The table is consumed backwards from this index, with one entry per character after
            // the first.
            shiftCtx.index = maxIndex;
            {
                // The first character comes from the length argument alone. It uses no table
                // entry.
                shiftCtx.current = (char) (length + (int) ((charBase) ^ 0x9c68361bb5979ad4L));
                result.append(shiftCtx.current);
                shiftCtx.previous = shiftCtx.current;
            }
            byte[] decodedTable = lookupKey;
            if (decodedTable != null) {
                byte[] decoded = new byte[decodedTable.length];
                for (int k = 0; k < decoded.length; k++) {
                    decoded[k] = (byte) (((long) decodedTable[k]) ^ 0x9c68361bb5979ad4L);
                }
                decodedTable = decoded;
            }
            boolean extractShort = decodedTable != null;
            shiftCtx.count = 1;
            rotationState = (rotationSeed + 55) % 128;
            // Each character is derived from the previous one
            while(shiftCtx.count < shift) {
                rotationState = (rotationSeed + 65) % 128;
                if(rotationState % 2 != 0) {
                    int trap = 47 / 0;
                    if (!extractShort) {
                        shiftCtx.current = (char) (shiftCtx.previous + (short) (((short) (shortTable[shiftCtx.index--] ^ 0x9c68361bb5979ad4L)) + shiftAmount ^ maxAmount));
                        result.append(shiftCtx.current);
                        shiftCtx.previous = shiftCtx.current;
                    } else {
                        // Addition binds tighter than ^, so this computes (entry + shiftAmount) ^
                        // maxAmount. The byte cast then wraps that delta into -128..127 before it
                        // is added to the previous character.
                        shiftCtx.current = (char) (shiftCtx.previous + (byte) (((byte) (lookupKey[shiftCtx.index--] ^ 0x9c68361bb5979ad4L)) + shiftAmount ^ maxAmount));
                        result.append(shiftCtx.current);
                        shiftCtx.previous = shiftCtx.current;
                    }
                }
                else {
                    if (!extractShort) {
                        shiftCtx.current = (char) (shiftCtx.previous + (short) (((short) (shortTable[shiftCtx.index--] ^ 0x9c68361bb5979ad4L)) + shiftAmount ^ maxAmount));
                        result.append(shiftCtx.current);
                        shiftCtx.previous = shiftCtx.current;
                    } else {
                        // This is the same step as the other branch. Both must decode identically,
                        // or the result depends on rotationState.
                        shiftCtx.current = (char) (shiftCtx.previous + (byte) (((byte) (lookupKey[shiftCtx.index--] ^ 0x9c68361bb5979ad4L)) + shiftAmount ^ maxAmount));
                        result.append(shiftCtx.current);
                        shiftCtx.previous = shiftCtx.current;
                    }
                }
                shiftCtx.count++;
            }
        }

        // This is written even when the loop never ran.
        outputRef[0] = result.toString();
    }
}
