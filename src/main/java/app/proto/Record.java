package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Leaf message with an id and two strings. It has no nested messages.
 */
public final class Record extends e_2 {
    public long id;
    public String title;
    public String label;

    public Record() {
        clear();
    }

    public Record clear() {
        this.id = 0;
        // The strings must stay non-null, because the write and size paths call equals on them.
        this.title = "";
        this.label = "";
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Record mergeFromStream(a input) {
        while (true) {
            int tag = input.n();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                this.id = input.p();
            } else if (tag == 18) {
                this.title = input.m();
            } else if (tag == 26) {
                this.label = input.m();
            } else if (!g_2.b(input, tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public void a(b output) throws b.a {
        long idValue = this.id;
        if (idValue != 0) {
            output.b(1, idValue);
        }
        // An empty title or label is not written, so after a round trip it reads back as "".
        if (!this.title.equals("")) {
            output.a(2, this.title);
        }
        if (!this.label.equals("")) {
            output.a(3, this.label);
        }
        super.a(output);
    }

    @Override
    protected int a() {
        int computeSize = super.a();
        long idValue = this.id;
        if (idValue != 0) {
            computeSize += b.d(1, idValue);
        }
        if (!this.title.equals("")) {
            computeSize += b.b(2, this.title);
        }
        return !this.label.equals("") ? computeSize + b.b(3, this.label) : computeSize;
    }
}
