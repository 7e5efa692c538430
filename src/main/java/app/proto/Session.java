package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with a header, a tag, a sequence number and an optional nested device.
 */
public final class Session extends e_2 {
    public Record header;
    public Tag tag;
    public long sequence;
    public Device device;

    public Session() {
        clear();
    }

    public Session clear() {
        this.header = null;
        this.tag = null;
        this.sequence = 0;
        this.device = null;
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    /**
     * Tags 10, 18 and 34 are nested messages for fields 1, 2 and 4. Tag 24 is field 3 as a varint.
     */
    public Session mergeFromStream(a input) {
        while (true) {
            int fieldTag = input.n();
            if (fieldTag == 0) {
                break;
            } else if (fieldTag == 10) {
                // Repeated nested fields merge into the existing instance, so they are not
                // overwritten.
                Record currentHeader = this.header;
                if (currentHeader == null) {
                    currentHeader = new Record();
                    this.header = currentHeader;
                }
                input.a(currentHeader);
            } else if (fieldTag == 18) {
                Tag currentTag = this.tag;
                if (currentTag == null) {
                    currentTag = new Tag();
                    this.tag = currentTag;
                }
                input.a(currentTag);
            } else if (fieldTag == 24) {
                this.sequence = input.p();
            } else if (fieldTag == 34) {
                Device currentDevice = this.device;
                if (currentDevice == null) {
                    currentDevice = new Device();
                    this.device = currentDevice;
                }
                input.a(currentDevice);
            } else if (!g_2.b(input, fieldTag)) {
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
        Tag tagValue = this.tag;
        if (tagValue != null) {
            output.a(2, tagValue);
        }
        long sequenceValue = this.sequence;
        // A sequence of 0 is not written, so it cannot be told apart from a missing sequence.
        if (sequenceValue != 0) {
            output.b(3, sequenceValue);
        }
        Device deviceValue = this.device;
        if (deviceValue != null) {
            output.a(4, deviceValue);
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
        Tag tagValue = this.tag;
        if (tagValue != null) {
            computeSize += b.b(2, tagValue);
        }
        long sequenceValue = this.sequence;
        if (sequenceValue != 0) {
            computeSize += b.d(3, sequenceValue);
        }
        Device deviceValue = this.device;
        return deviceValue != null ? computeSize + b.b(4, deviceValue) : computeSize;
    }

    public static Session parseFrom(byte[] bytes) {
        Session session = new Session();
        e_2.a(session, bytes);
        return session;
    }

    /**
     * Holds two strings at fields 2 and 3. Field 1 is never read or written here.
     */
    public static final class Device extends e_2 {
        public String name;
        public String value;

        public Device() {
            clear();
        }

        public Device clear() {
            // Strings start as "" instead of null. The equals("") checks rely on this and would
            // throw if a field were set to null.
            this.name = "";
            this.value = "";
            this.a_4 = -1;
            return this;
        }

        @Override
        public e_2 a(a input) {
            mergeFromStream(input);
            return this;
        }

        public Device mergeFromStream(a input) {
            while (true) {
                int fieldTag = input.n();
                if (fieldTag == 0) {
                    break;
                } else if (fieldTag == 18) {
                    // Tag 18 is field 2 with wire type 2 (2 << 3 | 2), and tag 26 is field 3 (3 <<
                    // 3 | 2).
                    this.name = input.m();
                } else if (fieldTag == 26) {
                    this.value = input.m();
                } else if (!g_2.b(input, fieldTag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void a(b output) throws b.a {
            // An empty string is skipped, just like a missing one.
            if (!this.name.equals("")) {
                output.a(2, this.name);
            }
            if (!this.value.equals("")) {
                output.a(3, this.value);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int computeSize = super.a();
            if (!this.name.equals("")) {
                computeSize += b.b(2, this.name);
            }
            return !this.value.equals("") ? computeSize + b.b(3, this.value) : computeSize;
        }
    }
}
