package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with a nested header at field 1 and a body at field 2. Either one stays null until it is
 * set or read.
 */
public final class Request2 extends e_2 {
    public Record header;
    public Tag body;

    public Request2() {
        clear();
    }

    /**
     * Resets both fields to null and a_4 to -1, then returns this so calls can be chained.
     */
    public Request2 clear() {
        this.header = null;
        this.body = null;
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Request2 mergeFromStream(a input) {
        while (true) {
            int tag = input.n();
            // Tag 0 ends the input.
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                // A repeated field 1 merges into the existing header instead of replacing it.
                Record current = this.header;
                if (current == null) {
                    current = new Record();
                    this.header = current;
                }
                input.a(current);
            } else if (tag == 18) {
                Tag currentBody = this.body;
                if (currentBody == null) {
                    currentBody = new Tag();
                    this.body = currentBody;
                }
                input.a(currentBody);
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
        Tag bodyTag = this.body;
        if (bodyTag != null) {
            output.a(2, bodyTag);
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
        Tag bodyTag = this.body;
        return bodyTag != null ? computeSize + b.b(2, bodyTag) : computeSize;
    }

    public static Request2 parseFrom(byte[] bytes) {
        Request2 request2 = new Request2();
        e_2.a(request2, bytes);
        return request2;
    }
}
