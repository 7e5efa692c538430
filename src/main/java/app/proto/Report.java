package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with fourteen optional fields. Scalars are written only when they are non-zero, and
 * nested messages only when they are non-null.
 */
public final class Report extends e_2 {
    public Record header;
    public long startTime;
    public int type;
    public int level;
    public int code;
    public Config detail;
    public int count;
    public int flags;
    public Options payload;
    public TimeParts extra;
    public int mode;
    public DateStamp meta;
    public Tag info;
    public Document summary;
    /** The flow the game runs under (field 15), sent with the allocation. */
    public String flowId;

    public Report() {
        clear();
    }

    public Report clear() {
        this.header = null;
        this.startTime = 0;
        this.type = 0;
        this.level = 0;
        this.code = 0;
        this.detail = null;
        this.count = 0;
        this.flags = 0;
        this.payload = null;
        this.extra = null;
        this.mode = 0;
        this.meta = null;
        this.info = null;
        this.summary = null;
        this.flowId = "";
        this.a_4 = -1;
        return this;
    }

    @Override
    public e_2 a(a input) {
        mergeFromStream(input);
        return this;
    }

    public Report mergeFromStream(a input) {
        while (true) {
            int tag = input.n();
            // Case labels are field number << 3 | wire type. For example, 50 is field 6 as a
            // nested message and 88 is field 11 as a varint.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) {
                        this.header = new Record();
                    }
                    input.a(this.header);
                break;
                case 16:
                    this.startTime = input.p();
                break;
                case 24:
                    int typeValue = input.f();
                    // Unknown types are ignored.
                    if (typeValue == 0 || typeValue == 1 || typeValue == 2 || typeValue == 3 || typeValue == 4 || typeValue == 5 || typeValue == 6 || typeValue == 7 || typeValue == 9 || typeValue == 11 || typeValue == 12 || typeValue == 13 || typeValue == 17) {
                        this.type = typeValue;
                    }
                break;
                case 32:
                    // Fields 4, 5, 7, 8 and 11 are read with o() and written with output.d().
                    // Fields 2 and 3 use p() and f(). Each field's read, write and size calls must
                    // change together.
                    this.level = input.o();
                break;
                case 40:
                    this.code = input.o();
                break;
                // Each nested field is created on first use and merged into on repeats. Fields 6,
                // 9, 10, 12, 13 and 14 all follow this pattern.
                case 50:
                    if (this.detail == null) {
                        this.detail = new Config();
                    }
                    input.a(this.detail);
                break;
                case 56:
                    this.count = input.o();
                break;
                case 64:
                    this.flags = input.o();
                break;
                case 74:
                    if (this.payload == null) {
                        this.payload = new Options();
                    }
                    input.a(this.payload);
                break;
                case 82:
                    if (this.extra == null) {
                        this.extra = new TimeParts();
                    }
                    input.a(this.extra);
                break;
                case 88:
                    this.mode = input.o();
                break;
                case 98:
                    if (this.meta == null) {
                        this.meta = new DateStamp();
                    }
                    input.a(this.meta);
                break;
                case 106:
                    if (this.info == null) {
                        this.info = new Tag();
                    }
                    input.a(this.info);
                break;
                case 114:
                    if (this.summary == null) {
                        this.summary = new Document();
                    }
                    input.a(this.summary);
                break;
                case 122:
                    this.flowId = input.m();
                break;
                // Unknown tags go to g_2.b. A false result ends parsing with the fields read so
                // far.
                default:
                    if (!g_2.b(input, tag)) {
                        return this;
                    }
            }
        }
    }

    @Override
    public void a(b output) throws b.a {
        // Fields are written in ascending field-number order, and super.a is called last.
        Record record = this.header;
        if (record != null) {
            output.a(1, record);
        }
        long start = this.startTime;
        if (start != 0) {
            output.b(2, start);
        }
        int typeValue = this.type;
        if (typeValue != 0) {
            output.b(3, typeValue);
        }
        int levelValue = this.level;
        if (levelValue != 0) {
            output.d(4, levelValue);
        }
        int codeValue = this.code;
        if (codeValue != 0) {
            output.d(5, codeValue);
        }
        Config config = this.detail;
        if (config != null) {
            output.a(6, config);
        }
        int countValue = this.count;
        if (countValue != 0) {
            output.d(7, countValue);
        }
        int flagsValue = this.flags;
        if (flagsValue != 0) {
            output.d(8, flagsValue);
        }
        Options options = this.payload;
        if (options != null) {
            output.a(9, options);
        }
        TimeParts timeParts = this.extra;
        if (timeParts != null) {
            output.a(10, timeParts);
        }
        int modeValue = this.mode;
        if (modeValue != 0) {
            output.d(11, modeValue);
        }
        DateStamp dateStamp = this.meta;
        if (dateStamp != null) {
            output.a(12, dateStamp);
        }
        Tag tag = this.info;
        if (tag != null) {
            output.a(13, tag);
        }
        Document document = this.summary;
        if (document != null) {
            output.a(14, document);
        }
        if (!this.flowId.equals("")) {
            output.a(15, this.flowId);
        }
        super.a(output);
    }

    @Override
    protected int a() {
        // Each term here must use the same encoding as its matching write above, or the computed
        // size will not match the bytes written.
        int computeSize = super.a();
        Record record = this.header;
        if (record != null) {
            computeSize += b.b(1, record);
        }
        long start = this.startTime;
        if (start != 0) {
            computeSize += b.d(2, start);
        }
        int typeValue = this.type;
        if (typeValue != 0) {
            computeSize += b.f(3, typeValue);
        }
        int levelValue = this.level;
        if (levelValue != 0) {
            computeSize += b.g(4, levelValue);
        }
        int codeValue = this.code;
        if (codeValue != 0) {
            computeSize += b.g(5, codeValue);
        }
        Config config = this.detail;
        if (config != null) {
            computeSize += b.b(6, config);
        }
        int countValue = this.count;
        if (countValue != 0) {
            computeSize += b.g(7, countValue);
        }
        int flagsValue = this.flags;
        if (flagsValue != 0) {
            computeSize += b.g(8, flagsValue);
        }
        Options options = this.payload;
        if (options != null) {
            computeSize += b.b(9, options);
        }
        TimeParts timeParts = this.extra;
        if (timeParts != null) {
            computeSize += b.b(10, timeParts);
        }
        int modeValue = this.mode;
        if (modeValue != 0) {
            computeSize += b.g(11, modeValue);
        }
        DateStamp dateStamp = this.meta;
        if (dateStamp != null) {
            computeSize += b.b(12, dateStamp);
        }
        Tag tag = this.info;
        if (tag != null) {
            computeSize += b.b(13, tag);
        }
        Document document = this.summary;
        if (!this.flowId.equals("")) {
            computeSize += b.b(15, this.flowId);
        }
        return document != null ? computeSize + b.b(14, document) : computeSize;
    }

    public static Report parseFrom(byte[] bytes) {
        Report report = new Report();
        e_2.a(report, bytes);
        return report;
    }
}
