/*
 * Parses a WAV file's chunk list, keeps the first 16 bytes of the fmt chunk, and returns format
 * fields plus the data chunk's offset and size.
 */
package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * PCM WAV 文件头：fmt 块的格式和 data 块的位置
 */
public class WavFile {

    public final int channels;
    public final int sampleRate;
    public final int bits;
    public final int byteRate;
    public final long dataOffset;
    public final long dataSize;

    private WavFile(ByteBuffer fmt, long dataOffset, long dataSize) {
        // Field offsets inside fmt: channels at 2, sample rate at 4, byte rate at 8, bits per
        // sample at 14.
        channels = fmt.getShort(2);
        sampleRate = fmt.getInt(4);
        byteRate = fmt.getInt(8);
        bits = fmt.getShort(14);
        this.dataOffset = dataOffset;
        this.dataSize = dataSize;
    }

    /**
     * 找 fmt 和其后的 data 块；data 比文件长时截到文件末尾
     */
    public static WavFile read(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            ByteBuffer fmt = null;
            long pos = 12;//跳过 RIFF size WAVE
            while (pos + 8 <= raf.length()) {
                raf.seek(pos);
                raf.readFully(id);
                // The size is stored little-endian and is read as unsigned 32-bit.
                long size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                    // Reads only 16 bytes; the next seek uses pos, so any longer fmt body is
                    // skipped.
                    raf.readFully(fmt.array());
                } else if (chunk.equals("data") && fmt != null && fmt.getInt(8) > 0) {
                    // The offset is just past the 8-byte data chunk header.
                    return new WavFile(fmt, pos + 8, Math.min(size, raf.length() - pos - 8));
                }
                // Adds the pad byte that follows an odd-sized chunk.
                pos += 8 + size + (size & 1);
            }
        }
        // Reached when the chunks end without a usable fmt followed by data.
        throw new IOException("no PCM data: " + file);
    }

    public long getDurationMs() {
        // For example, 1,764,000 data bytes at 176,400 bytes per second gives 10,000 ms.
        return dataSize * 1000 / byteRate;
    }
}
