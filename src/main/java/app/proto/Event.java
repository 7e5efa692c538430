package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with a header, a status and two time values. Each field is written only when it is
 * non-zero or non-null.
 */
public final class Event extends e_2 {
    public Record header;
    public int status;
    public long startedAt;
    public long endedAt;

    public Event() {
        clear();
    }

    public Event clear() {
        this.header = null;
        this.status = 0;
        this.startedAt = 0;
        this.endedAt = 0;
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Event mergeFromStream(a input) {
        while (true) {
            int tag = input.n();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                if (this.header == null) {
                    this.header = new Record();
                }
                input.a(this.header);
            } else if (tag == 16) {
                // Tag 16 is field 2 as a varint (2 << 3 | 0).
                int statusValue = input.f();
                // Unknown statuses are ignored.
                if (statusValue == 0 || statusValue == 1 || statusValue == 2 || statusValue == 3 || statusValue == 4 || statusValue == 5 || statusValue == 6) {
                    this.status = statusValue;
                }
            } else if (tag == 24) {
                this.startedAt = input.p();
            } else if (tag == 32) {
                this.endedAt = input.p();
            } else if (!g_2.b(input, tag)) {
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
        int statusValue = this.status;
        // A status of 0 is not written, so a reader sees it the same way as a missing status.
        if (statusValue != 0) {
            output.b(2, statusValue);
        }
        long started = this.startedAt;
        if (started != 0) {
            output.b(3, started);
        }
        long ended = this.endedAt;
        if (ended != 0) {
            output.b(4, ended);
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
        int statusValue = this.status;
        if (statusValue != 0) {
            computeSize += b.f(2, statusValue);
        }
        long started = this.startedAt;
        if (started != 0) {
            computeSize += b.d(3, started);
        }
        long ended = this.endedAt;
        // Field 4 is handled like field 3: it adds nothing when the value is 0.
        return ended != 0 ? computeSize + b.d(4, ended) : computeSize;
    }

    public static Event parseFrom(byte[] bytes) {
        Event event = new Event();
        e_2.a(event, bytes);
        return event;
    }
}
