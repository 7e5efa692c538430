package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with a header, a priority and a text string.
 */
public final class Label extends e_2 {
    public Record header;
    public int priority;
    public String text;

    public Label() {
        clear();
    }

    public Label clear() {
        this.header = null;
        this.priority = 0;
        this.text = "";
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Label mergeFromStream(a input) {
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
                int priorityValue = input.f();
                // Unknown priorities are ignored.
                if (priorityValue == 0 || priorityValue == 1 || priorityValue == 2 || priorityValue == 3 || priorityValue == 4 || priorityValue == 5 || priorityValue == 6) {
                    this.priority = priorityValue;
                }
            } else if (tag == 26) {
                this.text = input.m();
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
        int priorityValue = this.priority;
        if (priorityValue != 0) {
            output.b(2, priorityValue);
        }
        // The text must not be null, because equals is called on it. An empty text is left out of
        // the output.
        if (!this.text.equals("")) {
            output.a(3, this.text);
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
        int priorityValue = this.priority;
        if (priorityValue != 0) {
            computeSize += b.f(2, priorityValue);
        }
        return !this.text.equals("") ? computeSize + b.b(3, this.text) : computeSize;
    }

    public static Label parseFrom(byte[] bytes) {
        Label label = new Label();
        e_2.a(label, bytes);
        return label;
    }
}
