package app.proto;

/**
 * Response with a record, a tag and a single int status (field 3). A status of 0 is never written.
 */
public final class StatusResponse extends e.b.b.a.e_2 {
    public Record record;
    public Tag tag;
    public int status;

    public static StatusResponse parseFrom(byte[] data) {
        StatusResponse message = new StatusResponse();
        e.b.b.a.e_2.a(message, data);
        return message;
    }

    public StatusResponse clear() {
        this.record = null;
        this.tag = null;
        this.status = 0;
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
        int status = this.status;
        // status uses the same f/b encoder pair as the other plain int fields. The reader side
        // matches this with input.f() for tag 24.
        return status != 0 ? size + e.b.b.a.b.f(3, status) : size;
    }

    @Override
    public e.b.b.a.e_2 a(e.b.b.a.a input) {
        mergeFrom(input);
        return this;
    }

    public StatusResponse mergeFrom(e.b.b.a.a input) {
        while (true) {
            int wireTag = input.n();
            if (wireTag == 0) {
                return this;
            }
            // A repeated record or tag field merges into the object already held, rather than
            // replacing it.
            if (wireTag == 10) {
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
                this.status = input.f();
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
        int status = this.status;
        if (status != 0) {
            output.b(3, status);
        }
        super.a(output);
    }

    public StatusResponse() {
        clear();
    }
}
