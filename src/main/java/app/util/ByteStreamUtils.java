/*
 * Reads a stream fully into one byte array. readAllBytes fills chunks of growing size kept in a
 * deque, and concatChunks joins them into an array of exactly the number of bytes read.
 */
package app.util;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

import app.io.SourceStream;

public abstract class ByteStreamUtils {
    /**
     * Removes the chunks it uses from the deque. With 300 bytes in chunks of 128 and 512, it
     * copies the first 128 and then 172 from the second chunk.
     */
    public static byte[] concatChunks(ArrayDeque arrayDeque, int expectedLength) {
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) arrayDeque.remove();
        // A single full chunk is returned as is, without copying.
        if (first.length == expectedLength) {
            return first;
        }
        int remaining = expectedLength - first.length;
        // copyOf pads or truncates to expectedLength; for zero bytes read it yields an empty array
        // and the loop never runs.
        byte[] result = Arrays.copyOf(first, expectedLength);
        while (remaining > 0) {
            byte[] chunk = (byte[]) arrayDeque.remove();
            int length = Math.min(remaining, chunk.length);
            System.arraycopy(chunk, 0, result, expectedLength - remaining, length);
            remaining -= length;
        }
        return result;
    }

    public static byte[] readAllBytes(SourceStream source) throws IOException {
        int nextSize;
        ArrayDeque arrayDeque = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first chunk is 128 bytes.
        int chunkSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int totalRead = 0;
        // 2147483639 caps the total length of the result array.
        while (totalRead < 2147483639) {
            int size = Math.min(chunkSize, 2147483639 - totalRead);
            byte[] chunk = new byte[size];
            arrayDeque.add(chunk);
            int offset = 0;
            while (offset < size) {
                int read = source.read(chunk, offset, size - offset);
                if (read == -1) {
                    return concatChunks(arrayDeque, totalRead);
                }
                offset += read;
                totalRead += read;
            }
            long current = (long) chunkSize;
            // Chunks quadruple below 4096 and double after that: 128, 512, 2048, 8192, 16384.
            long grown = ((long) (chunkSize < 4096 ? 4 : 2)) * current;
            if (grown > 2147483647L) {
                nextSize = Integer.MAX_VALUE;
            } else {
                nextSize = grown < -2147483648L ? Integer.MIN_VALUE : (int) grown;
            }
            chunkSize = nextSize;
        }
        // At the cap, one more read decides between returning the data and throwing
        // OutOfMemoryError.
        if (source.read() == -1) {
            return concatChunks(arrayDeque, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
}
