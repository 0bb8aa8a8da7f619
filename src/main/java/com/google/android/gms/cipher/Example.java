package com.google.android.gms.cipher;

import java.util.StringJoiner;

/**
 * Sets the words named as wN=BITS (binary), runs two StateTransforms on that one state, and after
 * each call prints every nonzero word.
 */
public final class Example {
    public static void main(String[] args) throws ReflectiveOperationException {
        CipherState state = new CipherState();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            CipherState.class.getDeclaredField(pair[0]).setInt(state, Integer.parseUnsignedInt(pair[1], 2));
        }
        BlockTransform[] transforms = {new StateTransform(state), new StateTransform(state)};
        for (BlockTransform transform : transforms) {
            transform.process(new byte[0], new byte[0]);
            StringJoiner line = new StringJoiner(" ");
            for (int n = 1; n <= 160; n++) {
                int word = CipherState.class.getDeclaredField("w" + n).getInt(state);
                if (word != 0) {
                    line.add("w" + n + "=" + Integer.toBinaryString(word));
                }
            }
            System.out.println(line);
        }
    }
}
