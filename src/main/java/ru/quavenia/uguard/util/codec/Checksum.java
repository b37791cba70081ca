/*
 * Computes the checksum bit by bit, without a table, over a whole array or a range of it.
 */
package ru.quavenia.uguard.util.codec;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF), a value from 0 to 0xFFFF.
 */
public final class Checksum {

    public static int compute(byte[] data) {
        return compute(data, 0, data.length);
    }

    public static int compute(byte[] data, int offset, int length) {
        int crc = 0xffff;
        for (int i = offset; i < offset + length; i++) {
            // The mask stops a negative byte from sign-extending before it enters the high half.
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            // Eight shifts can push bits above bit 15, so the mask keeps the value in 16 bits; an
            // empty range returns 0xFFFF.
            crc &= 0xffff;
        }
        return crc;
    }
}
