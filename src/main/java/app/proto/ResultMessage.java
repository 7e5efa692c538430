package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Holds six optional fields. A field at its default (null, 0 or "") is left out of both the size
 * and the written bytes.
 */
public final class ResultMessage extends e_2 {
    public Record item;
    public Tag info;
    public long timestamp;
    public int type;
    public Config extra;
    public String label;

    public ResultMessage() {
        reset();
    }

    /**
     * Fields absent from data keep the defaults set by reset in the constructor.
     */
    public static ResultMessage parseFrom(byte[] data) {
        ResultMessage message = new ResultMessage();
        e_2.a(message, data);
        return message;
    }

    /**
     * Each condition here must match its twin in a(b output), or the computed size will disagree
     * with the bytes written.
     */
    @Override
    protected int a() {
        int size = super.a();
        if (item != null)
            size += b.b(1,  item);
        if (info != null)
            size += b.b(2,  info);
        if (timestamp != 0L)
            size += b.d(3,  timestamp);
        if (type != 0)
            size += b.f(4,  type);
        if (extra != null)
            size += b.b(5,  extra);
        // label must stay non-null. reset sets it to "", and equals would throw on null.
        if (!label.equals(""))
            size += b.b(6,  label);
        return size;
    }

    @Override
    public e_2 a(a input) {
        return mergeFromStream(input);
    }

    public ResultMessage mergeFromStream(a input) {
        while (true){
            // tag = (field number << 3) | wire type
            int tag = input.n();
            switch (tag) {
                // 10 = (1 << 3) | 2: field 1, length-delimited. An existing item is merged into
                // rather than replaced.
                case 10: {
                    if (item == null) {
                        item = new Record();
                    }
                    input.a(item);
                }
                break;
                case 18: {
                    if (info == null) {
                        info = new Tag();
                    }
                    input.a(info);
                }
                break;
                // 24 = (3 << 3) | 0, a varint. A repeated field 3 overwrites, so the last one
                // wins.
                case 24: {
                    timestamp = input.p();
                }
                break;
                case 32: {
                    int value = input.f();
                    // only known enum values are taken over
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                        case 17:
                            type = value;
                            break;
                    }
                }
                break;
                case 42: {
                    if (extra == null) {
                        extra = new Config();
                    }
                    input.a(extra);
                }
                break;
                case 50: {
                    label = input.m();
                }
                break;
                // Tag 0 ends the loop at end of input.
                case 0:
                    return this;
                default: {
                    // Any other tag goes to this call, and reading stops as soon as it returns
                    // false.
                    if (!g_2.b(input, tag)) {
                        return this;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void a(b output) throws b.a {
        if (item != null) {
            output.a(1,  item);
        }
        if (info != null) {
            output.a(2,  info);
        }
        if (timestamp != 0L) {
            output.b(3,  timestamp);
        }
        if (type != 0) {
            output.b(4,  type);
        }
        if (extra != null) {
            output.a(5,  extra);
        }
        if (!label.equals("")) {
            output.a(6,  label);
        }
        super.a(output);
    }

    /**
     * Returns this so the call can be chained.
     */
    public ResultMessage reset() {
        item = null;
        info = null;
        timestamp = 0L;
        type = 0;
        extra = null;
        label = "";
        a_4 = -1;
        return this;
    }
}
