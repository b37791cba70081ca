/*
 * transform runs a key schedule that permutes the values 0 to 255, then XORs each data byte with
 * the next keystream byte drawn from that permutation. Applying XOR twice restores the input, so
 * encrypt and decrypt share it.
 */
package ru.quavenia.uguard.util.codec;

/**
 * RC4; encryption and decryption are the same transform.
 */
public final class StreamCipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return transform(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return transform(data, key);
    }

    private static byte[] transform(byte[] data, byte[] key) {
        // The state is rebuilt on every call, so each call starts the keystream afresh.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key bytes repeat cyclically over the 256 rounds, each masked to 0..255.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            swap(s, i, j);
        }
        // A new array of the same length; data is left unchanged.
        byte[] result = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            swap(s, i, j);
            result[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return result;
    }

    private static void swap(int[] s, int i, int j) {
        int t = s[i];
        s[i] = s[j];
        s[j] = t;
    }
}
