package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Leaf message with two ints and a string key. It has no nested messages.
 */
public final class Tag extends e_2 {
    public int index;
    public String key;
    public int count;

    public Tag() {
        clear();
    }

    public Tag clear() {
        this.index = 0;
        this.key = "";
        this.count = 0;
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Tag mergeFromStream(a input) {
        while (true) {
            int fieldTag = input.n();
            if (fieldTag == 0) {
                break;
            } else if (fieldTag == 8) {
                this.index = input.f();
            } else if (fieldTag == 18) {
                this.key = input.m();
            } else if (fieldTag == 24) {
                this.count = input.f();
            } else if (!g_2.b(input, fieldTag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public void a(b output) throws b.a {
        int indexValue = this.index;
        // Zero values and an empty key are not written, so all of them read back as their
        // defaults.
        if (indexValue != 0) {
            output.b(1, indexValue);
        }
        if (!this.key.equals("")) {
            output.a(2, this.key);
        }
        int countValue = this.count;
        if (countValue != 0) {
            output.b(3, countValue);
        }
        super.a(output);
    }

    @Override
    protected int a() {
        int computeSize = super.a();
        int indexValue = this.index;
        if (indexValue != 0) {
            // Each size term must match its write above: f() pairs with output.b() for ints, and
            // b() pairs with output.a() for the key.
            computeSize += b.f(1, indexValue);
        }
        if (!this.key.equals("")) {
            computeSize += b.b(2, this.key);
        }
        int countValue = this.count;
        return countValue != 0 ? computeSize + b.f(3, countValue) : computeSize;
    }
}
