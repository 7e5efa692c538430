package app.proto;

/**
 * Message with a record (field 1), a tag (field 2) and two 64-bit counters (fields 3 and 4).
 * Fields left null or 0 are neither sized nor written.
 */
public final class ProgressEvent extends e.b.b.a.e_2 {
    public Record record;
    public Tag tag;
    public long progress;
    public long total;

    public static ProgressEvent parseFrom(byte[] data) {
        ProgressEvent message = new ProgressEvent();
        e.b.b.a.e_2.a(message, data);
        return message;
    }

    /**
     * Returns every field to its unset state so the instance can be reused. The constructor relies
     * on this too.
     */
    public ProgressEvent clear() {
        this.record = null;
        this.tag = null;
        this.progress = 0;
        this.total = 0;
        this.a_4 = -1;
        return this;
    }

    @Override
    protected int a() {
        int size = super.a();
        Record record = this.record;
        if (record != null) {
            size += e.b.b.a.b.b(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            size += e.b.b.a.b.b(2, tag);
        }
        // A progress of 0 adds no bytes, so a zero value and an absent field cannot be told apart
        // after a round trip.
        long progress = this.progress;
        if (progress != 0) {
            size += e.b.b.a.b.d(3, progress);
        }
        long total = this.total;
        return total != 0 ? size + e.b.b.a.b.d(4, total) : size;
    }

    @Override
    public e.b.b.a.e_2 a(e.b.b.a.a input) {
        mergeFrom(input);
        return this;
    }

    public ProgressEvent mergeFrom(e.b.b.a.a input) {
        while (true) {
            // Tag 0 ends the loop. Each tag is (field << 3) | wire type, so 10 = (1 << 3) | 2 and
            // 24 = (3 << 3) | 0.
            int wireTag = input.n();
            if (wireTag == 0) {
                return this;
            }
            if (wireTag == 10) {
                // A repeated field 1 merges into the existing Record rather than replacing it.
                if (this.record == null) {
                    this.record = new Record();
                }
                input.a(this.record);
            } else if (wireTag == 18) {
                if (this.tag == null) {
                    this.tag = new Tag();
                }
                input.a(this.tag);
            } else if (wireTag == 24) {
                this.progress = input.p();
            } else if (wireTag == 32) {
                this.total = input.p();
            } else if (!e.b.b.a.g_2.b(input, wireTag)) {
                return this;
            }
        }
    }

    @Override
    public void a(e.b.b.a.b output) throws e.b.b.a.b.a {
        Record record = this.record;
        if (record != null) {
            output.a(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            output.a(2, tag);
        }
        long progress = this.progress;
        if (progress != 0) {
            output.b(3, progress);
        }
        long total = this.total;
        if (total != 0) {
            output.b(4, total);
        }
        // Any data kept by the base class is written after the known fields.
        super.a(output);
    }

    public ProgressEvent() {
        clear();
    }
}
