package com.google.android.gms.cipher;

/** One call mixes the words of the CipherState that the implementation was built with. */
interface BlockTransform {
    void process(byte[] input, byte[] output);
}
