/*
 * Checks StateTransform by its effect on a CipherState. The helpers copy the 160 words w1..w160 in
 * and out by reflection, and round runs one process call on a fresh state built from an array. The
 * tests use fixed random seeds, so every run compares rounds on the same inputs.
 */
package com.google.android.gms.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class StateTransformTest {
    /**
     * Slot n holds wN, so slot 0 of the 161-int array stays zero and unused. Reflection lets the
     * loop reach each numbered field by name.
     */
    private static int[] words(CipherState state) throws ReflectiveOperationException {
        int[] words = new int[161];
        for (int n = 1; n <= 160; n++) {
            words[n] = CipherState.class.getDeclaredField("w" + n).getInt(state);
        }
        return words;
    }

    /**
     * Does the reverse of words: it writes slots 1..160 into a new CipherState and ignores slot 0.
     */
    private static CipherState state(int[] words) throws ReflectiveOperationException {
        CipherState state = new CipherState();
        for (int n = 1; n <= 160; n++) {
            CipherState.class.getDeclaredField("w" + n).setInt(state, words[n]);
        }
        return state;
    }

    private static int[] random(Random random) {
        int[] words = new int[161];
        for (int n = 1; n <= 160; n++) {
            words[n] = random.nextInt();
        }
        return words;
    }

    /**
     * Builds a separate state for each call, so the caller's array is left unchanged and results
     * from different rounds can be compared side by side.
     */
    private static int[] round(int[] words) throws ReflectiveOperationException {
        CipherState state = state(words);
        BlockTransform transform = new StateTransform(state);
        transform.process(new byte[0], new byte[0]);
        return words(state);
    }

    @Test
    public void oneRoundRewritesTheWordsAndLeavesTheBuffers() {
        CipherState state = new CipherState();
        state.w1 = 0b1100;
        state.w2 = 0b1010;
        state.w3 = 0b0011;
        byte[] input = {1, 2, 3};
        byte[] output = {4, 5, 6};
        BlockTransform transform = new StateTransform(state);
        // Starting from w1=1100, w2=1010 and w3=0011, one call sets w1 and w152 to 101 and clears
        // w2 and w3. Both byte arrays keep their contents.
        transform.process(input, output);
        assertArrayEquals(new byte[] {1, 2, 3}, input);
        assertArrayEquals(new byte[] {4, 5, 6}, output);
        assertEquals(0b101, state.w1);
        assertEquals(0, state.w2);
        assertEquals(0, state.w3);
        assertEquals(0b101, state.w152);
    }

    @Test
    public void transformsOnOneStateChainTheirCalls() throws ReflectiveOperationException {
        int[] start = random(new Random(1));
        CipherState shared = state(start);
        BlockTransform first = new StateTransform(shared);
        BlockTransform second = new StateTransform(shared);
        // Null buffers are passed here. The second call starts from the words the first call left
        // in the shared state, so its result equals a round of afterFirst, not a round of start.
        first.process(null, null);
        int[] afterFirst = words(shared);
        second.process(null, null);
        int[] afterSecond = words(shared);
        int[] oneRound = round(start);
        assertArrayEquals(oneRound, afterFirst);
        assertArrayEquals(round(afterFirst), afterSecond);
        assertFalse(Arrays.equals(oneRound, afterSecond));
    }

    @Test
    public void bitOfEveryResultDependsOnlyOnThatBit() throws ReflectiveOperationException {
        Random random = new Random(2);
        for (int trial = 0; trial < 20; trial++) {
            int[] x = random(random);
            int[] y = random(random);
            int mask = random.nextInt();
            for (int n = 1; n <= 160; n++) {
                // Takes x's bits where mask is 1 and keeps y's bits elsewhere, so x and y agree
                // exactly on the mask positions. The round must keep that agreement in every word.
                y[n] = (x[n] & mask) | (y[n] & ~mask);
            }
            int[] rx = round(x);
            int[] ry = round(y);
            for (int n = 1; n <= 160; n++) {
                assertEquals("w" + n, rx[n] & mask, ry[n] & mask);
            }
        }
    }

    @Test
    public void finalWordsKeepTheRelationsTheCommentsState() throws ReflectiveOperationException {
        Random random = new Random(3);
        for (int trial = 0; trial < 20; trial++) {
            int[] r = round(random(random));
            // No bit is set in w71 unless it is also set in w116. The next three lines fix w57 and
            // w15 to w111 with w110's bits cleared, and w76 to the reverse.
            assertEquals(0, r[71] & ~r[116]);
            assertEquals(r[111] & ~r[110], r[57]);
            assertEquals(r[111] & ~r[110], r[15]);
            assertEquals(r[110] & ~r[111], r[76]);
        }
    }
}
