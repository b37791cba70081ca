/*
 * compress and decompress follow one pattern: feed the whole input, then copy output in 256-byte
 * chunks into a growing stream until the engine reports it is finished, then release the native
 * engine with end.
 */
package ru.quavenia.uguard.util.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Raw deflate (no zlib header or trailer).
 */
public final class Compressor {

    public static byte[] compress(byte[] data) {
        // true means no header or trailer, matching Inflater(true) in decompress.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(data);
        // Without finish, finished() never turns true and the loop below would not end.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Returns null for data that is not a complete raw deflate stream.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // No output while more input is wanted means the stream stopped before its end, so
                // truncated data returns null instead of looping forever.
                if (count == 0 && inflater.needsInput()) {
                    return null;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            // Runs on every return, including both null ones.
            inflater.end();
        }
        return out.toByteArray();
    }
}
