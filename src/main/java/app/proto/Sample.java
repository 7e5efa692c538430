package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with a header, a kind, a timestamp and a repeated values field. The values field can be
 * read packed or unpacked but is always written unpacked.
 */
public final class Sample extends e_2 {
    public Record header;
    public int kind;
    public long timestamp;
    public long[] values;

    public Sample() {
        clear();
    }

    public Sample clear() {
        this.header = null;
        this.kind = 0;
        this.timestamp = 0;
        // Values start as the shared array g_2.b, not null, so the writer and size code can check
        // the length directly.
        this.values = g_2.b;
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Sample mergeFromStream(a input) {
        while (true) {
            int tag = input.n();
            if (tag != 0) {
                // Tag 10 (field 1, nested message) is handled in the else branch further down.
                if (tag != 10) {
                    // Tag 16 is field 2 read as a varint (2 << 3 | 0).
                    if (tag == 16) {
                        int kindValue = input.f();
                        // Unknown kinds are ignored.
                        if (kindValue == 0 || kindValue == 1 || kindValue == 2 || kindValue == 3 || kindValue == 4 || kindValue == 5 || kindValue == 6 || kindValue == 7 || kindValue == 8 || kindValue == 9 || kindValue == 10 || kindValue == 11 || kindValue == 12 || kindValue == 13 || kindValue == 14 || kindValue == 15 || kindValue == 16 || kindValue == 17) {
                            this.kind = kindValue;
                        }
                    } else if (tag == 24) {
                        this.timestamp = input.p();
                    } else if (tag == 32) {
                        // Unpacked entries: read this one and the following ones of the same run.
                        int arrayLength = g_2.a(input, 32);
                        long[] existing = this.values;
                        int length = existing == null ? 0 : existing.length;
                        long[] merged = new long[(arrayLength + length)];
                        if (length != 0) {
                            System.arraycopy(this.values, 0, merged, 0, length);
                        }
                        // The first value's tag has already been consumed. Each later value needs
                        // input.n() to skip its tag, but not after the last slot. Example: 2
                        // existing values and a run of 3 fill slots 2, 3 and 4.
                        while (true) {
                            merged[length] = input.p();
                            if (length >= merged.length - 1) {
                                break;
                            }
                            input.n();
                            length++;
                        }
                        this.values = merged;
                    } else if (tag == 34) {
                        // Packed entries: count them, rewind, then read them into the array.
                        int limit = input.c(input.k());
                        int start = input.b();
                        int count = 0;
                        while (input.a() > 0) {
                            input.p();
                            count++;
                        }
                        // Rewinding to start lets the second pass read the same values into an
                        // array that is now the right size.
                        input.e(start);
                        long[] existing = this.values;
                        int length = existing == null ? 0 : existing.length;
                        long[] merged = new long[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.values, 0, merged, 0, length);
                        }
                        while (length < merged.length) {
                            merged[length] = input.p();
                            length++;
                        }
                        this.values = merged;
                        // Restores the outer limit that was saved before the packed block was
                        // read.
                        input.b(limit);
                    } else if (!g_2.b(input, tag)) {
                        break;
                    }
                } else {
                    if (this.header == null) {
                        this.header = new Record();
                    }
                    input.a(this.header);
                }
            } else {
                break;
            }
        }
        return this;
    }

    @Override
    public void a(b output) throws b.a {
        Record record = this.header;
        if (record != null) {
            output.a(1, record);
        }
        int kindValue = this.kind;
        if (kindValue != 0) {
            output.b(2, kindValue);
        }
        long time = this.timestamp;
        if (time != 0) {
            output.b(3, time);
        }
        long[] array = this.values;
        if (array != null && array.length > 0) {
            int index = 0;
            // Each value is written with its own field 4 tag. This matches the unpacked form that
            // the reader accepts.
            while (true) {
                long[] current = this.values;
                if (index >= current.length) {
                    break;
                }
                output.b(4, current[index]);
                index++;
            }
        }
        super.a(output);
    }

    @Override
    protected int a() {
        int computeSize = super.a();
        Record record = this.header;
        if (record != null) {
            computeSize += b.b(1, record);
        }
        int kindValue = this.kind;
        if (kindValue != 0) {
            computeSize += b.f(2, kindValue);
        }
        long time = this.timestamp;
        if (time != 0) {
            computeSize += b.d(3, time);
        }
        long[] array = this.values;
        if (array == null || array.length <= 0) {
            return computeSize;
        }
        int dataSize = 0;
        int index = 0;
        while (true) {
            long[] current = this.values;
            if (index >= current.length) {
                // Each value adds one tag byte, because tag 32 fits in a single byte. Example: 3
                // values of sizes 1, 2 and 1 add 4 + 3 = 7 bytes.
                return computeSize + dataSize + (current.length * 1);
            }
            dataSize += b.f(current[index]);
            index++;
        }
    }

    public static Sample parseFrom(byte[] bytes) {
        Sample sample = new Sample();
        e_2.a(sample, bytes);
        return sample;
    }
}
