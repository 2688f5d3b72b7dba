/*
 * Reads and writes uncompressed integer PCM WAV files through one RandomAccessFile, turning each
 * little-endian sample of 1 to 4 bytes into a Java int and back. newWavFile empties the file and
 * writes a fixed 44-byte header sized from the frame count given up front, so the header only
 * matches the file once exactly that many frames are written before close. openWavFile walks the
 * chunks until the data chunk and leaves the file pointer on its first sample, where readFrames
 * streams from. mFrameCounter carries the position across calls.
 */
package com.calrozo.wavfiletools;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Integer PCM WAV (8 to 32 bits) read and write, little-endian samples as ints. */
public class WavFile {
    /**
     * Frames converted per bulk read or write, which caps the scratch array at 4096 * blockAlign
     * bytes, e.g. 16384 for 16-bit stereo.
     */
    private static final int CHUNK_FRAMES = 4096;

    private final RandomAccessFile mFile;
    private int mNumChannels;
    private int mValidBits;
    private int mBytesPerSample;
    private long mSampleRate;
    /**
     * Frames in the data chunk: from the header when reading, from newWavFile's argument when
     * writing.
     */
    private long mNumFrames;
    private long mFrameCounter;
    /**
     * Set only by newWavFile; close uses it to decide whether to append the pad byte.
     */
    private boolean mWriting;

    private WavFile(RandomAccessFile file) {
        mFile = file;
    }

    public static WavFile newWavFile(File file, int numChannels, long numFrames, int validBits, long sampleRate) throws IOException, WavFileException {
        // More than 32 bits would need over four bytes per sample, which decode and encode cannot
        // hold in an int.
        if (numChannels < 1 || validBits < 8 || validBits > 32)
            throw new WavFileException("Unsupported format: " + numChannels + " channels, " + validBits + " bits");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // Drops old content so the header starts at offset 0 and the samples follow it
            // directly.
            raf.setLength(0);
            WavFile wav = new WavFile(raf);
            wav.mWriting = true;
            wav.setFormat(numChannels, validBits, sampleRate);
            wav.mNumFrames = numFrames;
            int blockAlign = wav.blockAlign();
            long dataSize = numFrames * blockAlign;
            byte[] h = new byte[44];
            put(h, 0, 0x46464952, 4); // "RIFF"
            // The RIFF size counts everything after its own 8 bytes: WAVE tag 4, fmt chunk 24 and
            // data header 8 make 36, plus the data and its pad byte; 3 mono 8-bit frames give 36 +
            // 3 + 1 = 40.
            put(h, 4, 36 + dataSize + (dataSize & 1), 4);
            put(h, 8, 0x45564157, 4); // "WAVE"
            put(h, 12, 0x20746d66, 4); // "fmt "
            put(h, 16, 16, 4);
            put(h, 20, 1, 2);
            put(h, 22, numChannels, 2);
            put(h, 24, sampleRate, 4);
            // Byte rate is sample rate times bytes per frame, e.g. 44100 * 4 = 176400 for 16-bit
            // stereo.
            put(h, 28, sampleRate * blockAlign, 4);
            put(h, 32, blockAlign, 2);
            put(h, 34, validBits, 2);
            put(h, 36, 0x61746164, 4); // "data"
            // The data size stays unpadded here; the pad byte itself is written by close.
            put(h, 40, dataSize, 4);
            raf.write(h);
            return wav;
        } catch (IOException e) {
            // The handle is closed before rethrowing, since no WavFile is returned to close it.
            raf.close();
            throw e;
        }
    }

    /**
     * @param allowProtected accept the format code written by WavFileUtils.protectWavFile
     * @param ignoreSizeMismatch accept a file longer or shorter than its RIFF size (e.g. a record with the preset-id trailer)
     */
    public static WavFile openWavFile(File file, boolean allowProtected, boolean ignoreSizeMismatch) throws IOException, WavFileException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            WavFile wav = new WavFile(raf);
            wav.readHeader(file.length(), allowProtected, ignoreSizeMismatch);
            return wav;
        } catch (IOException | WavFileException e) {
            raf.close();
            // readFully signals a file that ends inside a header or chunk with EOFException; it is
            // rethrown as a WavFileException naming the file.
            if (e instanceof EOFException) throw new WavFileException("Truncated WAV file: " + file);
            throw e;
        }
    }

    /**
     * Checks the RIFF/WAVE preamble, then steps chunk by chunk; a fmt chunk must precede the data
     * chunk, and the method returns with format fields and mNumFrames set and the pointer at the
     * first sample.
     */
    private void readHeader(long fileLength, boolean allowProtected, boolean ignoreSizeMismatch) throws IOException, WavFileException {
        byte[] b = new byte[16];
        mFile.readFully(b, 0, 12);
        if (get(b, 0, 4) != 0x46464952 || get(b, 8, 4) != 0x45564157)
            throw new WavFileException("Not a WAV file");
        // The + 8 adds back the RIFF id and size fields the stored size excludes, so a plain
        // 44-byte file must store 36.
        if (!ignoreSizeMismatch && get(b, 4, 4) + 8 != fileLength)
            throw new WavFileException("Header chunk size (" + get(b, 4, 4) + ") does not match file size (" + fileLength + ")");
        boolean hasFormat = false;
        while (true) {
            mFile.readFully(b, 0, 8);
            long id = get(b, 0, 4), size = get(b, 4, 4);
            // Chunks are word-aligned: a 7-byte chunk is followed by a pad byte, so next lies 8
            // bytes past its header.
            long next = mFile.getFilePointer() + size + (size & 1);
            if (id == 0x20746d66) { // "fmt "
                mFile.readFully(b, 0, 16);
                long code = get(b, 0, 2);
                // With allowProtected any code whose high byte is 1 passes, 0x0100 to 0x01FF;
                // otherwise only 1 does.
                if (code != 1 && !(allowProtected && (code >> 8) == 1))
                    throw new WavFileException("Compression code " + code + " not supported");
                int bits = (int) get(b, 14, 2);
                if (bits < 8 || bits > 32) throw new WavFileException(bits + "-bit samples not supported");
                setFormat((int) get(b, 2, 2), bits, get(b, 4, 4));
                // A stereo 24-bit header must state 6; the channel check also keeps blockAlign
                // from being 0 in the division below.
                if (mNumChannels < 1 || get(b, 12, 2) != blockAlign())
                    throw new WavFileException("Block align does not match channels and bits");
                hasFormat = true;
            } else if (id == 0x61746164) { // "data"
                if (!hasFormat) throw new WavFileException("Data chunk found before format chunk");
                // A short file states more data than remains, so the size is clamped to the bytes
                // left.
                if (ignoreSizeMismatch) size = Math.min(size, fileLength - mFile.getFilePointer());
                // A trailing partial frame is dropped, e.g. 10 bytes of 16-bit stereo give 2
                // frames.
                mNumFrames = size / blockAlign();
                return;
            }
            // Skips unknown chunks and any fmt bytes beyond the 16 read, pad byte included.
            mFile.seek(next);
        }
    }

    private void setFormat(int numChannels, int validBits, long sampleRate) {
        mNumChannels = numChannels;
        mValidBits = validBits;
        // Rounds bits up to whole bytes: 8 gives 1, 12 gives 2, 24 gives 3.
        mBytesPerSample = (validBits + 7) / 8;
        mSampleRate = sampleRate;
    }

    private int blockAlign() {
        return mBytesPerSample * mNumChannels;
    }

    public int getNumChannels() {
        return mNumChannels;
    }

    public long getNumFrames() {
        return mNumFrames;
    }

    public long getSampleRate() {
        return mSampleRate;
    }

    public int getValidBits() {
        return mValidBits;
    }

    /** Reads up to numFrames frames into sampleBuffer[channel][frame]; returns the frames read. */
    public int readFrames(int[][] sampleBuffer, int numFrames) throws IOException, WavFileException {
        // Clamped to the frames left, so a read at the end returns 0; sampleBuffer needs
        // numChannels rows of at least total entries.
        int total = (int) Math.min(numFrames, mNumFrames - mFrameCounter);
        byte[] b = new byte[Math.min(total, CHUNK_FRAMES) * blockAlign()];
        for (int done = 0; done < total; ) {
            int n = Math.min(total - done, CHUNK_FRAMES);
            // Samples are interleaved: frame f, channel c starts at byte (f * channels + c) *
            // bytesPerSample, which p walks in order.
            mFile.readFully(b, 0, n * blockAlign());
            for (int f = 0, p = 0; f < n; f++)
                for (int c = 0; c < mNumChannels; c++, p += mBytesPerSample)
                    sampleBuffer[c][done + f] = decode(b, p);
            done += n;
        }
        mFrameCounter += total;
        return total;
    }

    /** Writes numFrames interleaved frames. */
    public int writeFrames(int[] sampleBuffer, int numFrames) throws IOException, WavFileException {
        return write(sampleBuffer, null, numFrames);
    }

    public int writeFrames(int[][] sampleBuffer, int numFrames) throws IOException, WavFileException {
        return write(null, sampleBuffer, numFrames);
    }

    /**
     * channels is used when non-null, otherwise interleaved, where frame f channel c sits at f *
     * numChannels + c.
     */
    private int write(int[] interleaved, int[][] channels, int numFrames) throws IOException {
        byte[] b = new byte[Math.min(numFrames, CHUNK_FRAMES) * blockAlign()];
        for (int done = 0; done < numFrames; ) {
            int n = Math.min(numFrames - done, CHUNK_FRAMES);
            for (int f = 0, p = 0; f < n; f++)
                for (int c = 0; c < mNumChannels; c++, p += mBytesPerSample)
                    encode(channels != null ? channels[c][done + f] : interleaved[(done + f) * mNumChannels + c], b, p);
            mFile.write(b, 0, n * blockAlign());
            done += n;
        }
        mFrameCounter += numFrames;
        return numFrames;
    }

    public void close() throws IOException {
        // Only when mNumFrames * blockAlign is odd, e.g. 3 mono 8-bit frames; the header already
        // counts this byte.
        if (mWriting && (mNumFrames * blockAlign() & 1) == 1) mFile.write(0); // pad byte of an odd-sized data chunk
        mFile.close();
    }

    /**
     * 8-bit WAV is unsigned with 128 as silence, so 0..255 maps to -128..127; wider samples are
     * sign-extended by shifting the top byte to bit 31 and back, so 24-bit 0xFFFFFF becomes -1.
     */
    private int decode(byte[] b, int p) {
        int v = (int) get(b, p, mBytesPerSample);
        if (mBytesPerSample == 1) return v - 128;
        int shift = 32 - 8 * mBytesPerSample;
        return (v << shift) >> shift;
    }

    /**
     * put keeps only the low mBytesPerSample bytes, so values beyond the bit depth wrap.
     */
    private void encode(int v, byte[] b, int p) {
        put(b, p, mBytesPerSample == 1 ? v + 128 : v, mBytesPerSample);
    }

    /**
     * Returns a long so 4-byte fields such as sizes above 2^31 stay positive.
     */
    private static long get(byte[] b, int p, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v |= (b[p + i] & 0xFFL) << (8 * i);
        return v;
    }

    private static void put(byte[] b, int p, long v, int n) {
        for (int i = 0; i < n; i++) b[p + i] = (byte) (v >> (8 * i));
    }
}
