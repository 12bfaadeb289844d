/*
 * Writes an AVI file whose stream 00 holds one JPEG per video frame and, when sampleRate is above
 * zero, whose stream 01 holds PCM audio. The constructor writes a header with zero sizes.
 * writeVideo and the sound thread started by writeSound then append chunks under the object lock,
 * and each chunk also adds a 16-byte entry to the in-memory index. close stops the sound thread,
 * appends the idx1 index and rewrites the header at offset 0. The rewrite fits exactly because the
 * header's length depends only on whether there is sound.
 */
package com.valdelix.baselibrary.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 录像文件 AVI (RIFF)：流 00 是 MJPEG 视频（一帧一个 JPEG），有声音时流 01 是 PCM。
 * 头先占位，close 时按录像时长写入帧率、长度、索引和大小。
 */
public class AviWriter {

    private static final int AVIF_HASINDEX = 0x10;
    private static final int AVIIF_KEYFRAME = 0x10;

    private final RandomAccessFile file;
    private final int width;
    private final int height;
    private final int sampleRate;//0：无声音
    private final int channels;
    private final int bits;
    private final long startNs = System.nanoTime();
    private final long moviOffset;//"movi" 的位置，索引从这里算
    /**
     * Collects the idx1 entries in memory; they reach the file only in close.
     */
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private int frames;
    private long soundBytes;
    /**
     * Size of the largest chunk payload so far, written into the headers as the suggested buffer
     * size.
     */
    private int maxChunk;
    /**
     * Volatile so the sound thread sees close() turn this off.
     */
    private volatile boolean open = true;
    private Thread soundThread;

    public AviWriter(File file, int width, int height, int sampleRate, int channels, int bits) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.width = width;
        this.height = height;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
        // Truncates an existing file so that no old bytes remain past the new end.
        this.file.setLength(0);
        // Placeholder with frames 0, so microseconds per frame is 0 and the RIFF and movi sizes
        // are 0.
        this.file.write(header(0, 0));
        // The header ends with the "movi" id, so stepping back 4 bytes gives that id's position;
        // the first chunk's index offset is then 4.
        moviOffset = this.file.getFilePointer() - 4;
    }

    /**
     * Synchronized so that a video chunk and a sound chunk never interleave their bytes or index
     * entries.
     */
    public synchronized void writeVideo(byte[] jpeg) throws IOException {
        chunk("00dc", jpeg, jpeg.length);
        frames++;
    }

    /**
     * 声音线程：按录像已过的时间从 pcm 取样本写入，最多 limit 字节；close 时结束并关闭 pcm
     */
    public void writeSound(final InputStream pcm, final long limit) {
        // Bytes per sample frame, e.g. 2 channels × 16 bits / 8 = 4.
        final int blockAlign = channels * bits / 8;
        soundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try (InputStream in = pcm) {
                    while (open) {
                        // Audio bytes that should exist after the elapsed time, e.g. 1500 ms at
                        // 44100 Hz with blockAlign 4 gives 1500 × 44100 / 1000 = 66150 samples,
                        // which is 264600 bytes; the result is always a multiple of blockAlign.
                        long due = (System.nanoTime() - startNs) / 1000000 * sampleRate / 1000 * blockAlign;
                        // Reads until soundBytes catches up with min(due, limit); the condition is
                        // worked out again after each chunk because soundBytes grows.
                        for (long n = Math.min(due, limit) - soundBytes; n > 0; n = Math.min(due, limit) - soundBytes) {
                            int read = in.read(buf, 0, (int) Math.min(n, buf.length));
                            // At end of stream the thread ends without writing more audio; the
                            // video keeps recording and close still joins.
                            if (read <= 0) {
                                return;//音乐放完
                            }
                            // Takes the writer's lock so that the chunk and the soundBytes update
                            // are atomic with writeVideo and with close.
                            synchronized (AviWriter.this) {
                                chunk("01wb", buf, read);
                                soundBytes += read;
                            }
                        }
                        // Catches up about every 20 ms, so one chunk is roughly 20 ms of audio,
                        // e.g. about 3528 bytes at 44100 Hz × 4.
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException e) {
                    LogUtils.e("sound", e);
                }
            }
        }, "AviWriter");
        soundThread.start();
    }

    /**
     * The join happens outside the lock because the sound thread needs that lock to finish a
     * chunk. Joining first ensures that no audio chunk lands after idx1.
     */
    public void close() throws IOException {
        open = false;
        if (soundThread != null) {
            try {
                soundThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            // The end of the movi data is where idx1 goes, and it also fixes the RIFF and movi
            // sizes.
            long idx1 = file.getFilePointer();
            file.write(chunkHeader("idx1", index.size()));
            file.write(index.toByteArray());
            file.seek(0);
            // Rewrites the header with the real duration, frame count, sound length and sizes over
            // the placeholder of the same length.
            file.write(header(System.nanoTime() - startNs, idx1));
            file.close();
        }
    }

    /**
     * The index offset points at the chunk header, relative to the "movi" id. The size field holds
     * the unpadded length.
     */
    private void chunk(String id, byte[] data, int len) throws IOException {
        ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        entry.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(AVIIF_KEYFRAME)
                .putInt((int) (file.getFilePointer() - moviOffset)).putInt(len);
        index.write(entry.array());
        file.write(chunkHeader(id, len));
        file.write(data, 0, len);
        // Pads odd payloads with one zero byte to keep RIFF chunks at even offsets.
        if ((len & 1) != 0) {
            file.write(0);
        }
        maxChunk = Math.max(maxChunk, len);
    }

    private static byte[] chunkHeader(String id, int size) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .put(id.getBytes(StandardCharsets.US_ASCII)).putInt(size).array();
    }

    /**
     * RIFF、hdrl（avih，视频 strl，有声音时音频 strl）到 movi 的 LIST 头；idx1 为索引的位置
     */
    private byte[] header(long durationNs, long idx1) {
        boolean sound = sampleRate > 0;
        int blockAlign = channels * bits / 8;
        // For example, 10 s and 250 frames give 10,000,000,000 / 1000 / 250 = 40000 µs, which is
        // 25 fps.
        int usPerFrame = frames == 0 ? 0 : (int) (durationNs / 1000 / frames);
        // Each strl list is "strl" (4) plus strh (8+56) plus strf: 8+40 for the bitmap header,
        // 8+18 for the wave format.
        int videoStrl = 4 + 64 + 48;
        int soundStrl = 4 + 64 + 26;
        int hdrl = 4 + 64 + 8 + videoStrl + (sound ? 8 + soundStrl : 0);
        // Without sound, hdrl is 192 and the header is 224 bytes; with sound, hdrl is 294 and the
        // header is 326 bytes.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 12).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, where file length = idx1 + 8 + index size.
        b.put(chunkHeader("RIFF", idx1 == 0 ? 0 : (int) (idx1 + index.size()))).put(id("AVI "));
        b.put(chunkHeader("LIST", hdrl)).put(id("hdrl"));
        b.put(chunkHeader("avih", 56)).putInt(usPerFrame).putInt(0).putInt(0).putInt(AVIF_HASINDEX).putInt(frames).putInt(0)
                .putInt(sound ? 2 : 1).putInt(maxChunk).putInt(width).putInt(height).put(new byte[16]);
        b.put(chunkHeader("LIST", videoStrl)).put(id("strl"));
        // Scale usPerFrame with rate 1,000,000 makes rate/scale the frame rate.
        b.put(chunkHeader("strh", 56)).put(id("vids")).put(id("MJPG")).putInt(0).putInt(0).putInt(0)
                .putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames).putInt(maxChunk).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put(chunkHeader("strf", 40)).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .put(id("MJPG")).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        if (sound) {
            b.put(chunkHeader("LIST", soundStrl)).put(id("strl"));
            // Scale blockAlign with rate bytes-per-second makes rate/scale the sample rate; the
            // length is in samples.
            b.put(chunkHeader("strh", 56)).put(id("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
                    .putInt(blockAlign).putInt(sampleRate * blockAlign).putInt(0).putInt((int) (soundBytes / blockAlign))
                    .putInt(sampleRate * blockAlign).putInt(-1).putInt(blockAlign).put(new byte[8]);
            b.put(chunkHeader("strf", 18)).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits).putShort((short) 0);
        }
        // Covers the "movi" id and all chunks, from moviOffset up to idx1.
        b.put(chunkHeader("LIST", idx1 == 0 ? 0 : (int) (idx1 - moviOffset))).put(id("movi"));
        return b.array();
    }

    private static byte[] id(String id) {
        return id.getBytes(StandardCharsets.US_ASCII);
    }
}
