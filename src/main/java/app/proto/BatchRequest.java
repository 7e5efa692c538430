package app.proto;

/**
 * Paging-style request with a record, a tag, offset and limit (fields 3 and 4), and a repeated
 * Document list (field 5).
 */
public final class BatchRequest extends e.b.b.a.e_2 {
    public Record record;
    public Tag tag;
    public int offset;
    public int limit;
    public Document[] documents;

    public static BatchRequest parseFrom(byte[] data) {
        BatchRequest message = new BatchRequest();
        e.b.b.a.e_2.a(message, data);
        return message;
    }

    public BatchRequest clear() {
        this.record = null;
        this.tag = null;
        this.offset = 0;
        this.limit = 0;
        // documents starts as whatever Document.getInstances() returns, not null.
        this.documents = Document.getInstances();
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
        int offset = this.offset;
        if (offset != 0) {
            // An offset or limit of 0 is not sent, so a receiver sees 0 either way.
            size += e.b.b.a.b.f(3, offset);
        }
        int limit = this.limit;
        if (limit != 0) {
            size += e.b.b.a.b.f(4, limit);
        }
        Document[] documents = this.documents;
        if (documents == null || documents.length <= 0) {
            return size;
        }
        int i = 0;
        while (true) {
            Document[] current = this.documents;
            if (i >= current.length) {
                return size;
            }
            Document document = current[i];
            // Null entries are skipped in both sizing and writing, so the encoded count can be
            // smaller than documents.length.
            if (document != null) {
                size += e.b.b.a.b.b(5, document);
            }
            i++;
        }
    }

    @Override
    public e.b.b.a.e_2 a(e.b.b.a.a input) {
        mergeFrom(input);
        return this;
    }

    public BatchRequest mergeFrom(e.b.b.a.a input) {
        while (true) {
            int wireTag = input.n();
            if (wireTag == 0) {
                return this;
            }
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
                this.offset = input.f();
            } else if (wireTag == 32) {
                this.limit = input.f();
            } else if (wireTag == 42) {
                // Tag 42 = (5 << 3) | 2. Parsed documents are appended after existing ones, each
                // into a new Document. Between elements, input.n() consumes the next repeated tag.
                // The last element is read without it, so the main loop sees the following tag.
                int count = e.b.b.a.g_2.a(input, 42);
                Document[] oldDocuments = this.documents;
                int index = oldDocuments == null ? 0 : oldDocuments.length;
                int total = count + index;
                Document[] newDocuments = new Document[total];
                if (index != 0) {
                    System.arraycopy(this.documents, 0, newDocuments, 0, index);
                }
                while (index < total - 1) {
                    newDocuments[index] = new Document();
                    input.a(newDocuments[index]);
                    input.n();
                    index++;
                }
                newDocuments[index] = new Document();
                input.a(newDocuments[index]);
                this.documents = newDocuments;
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
        int offset = this.offset;
        if (offset != 0) {
            output.b(3, offset);
        }
        int limit = this.limit;
        if (limit != 0) {
            output.b(4, limit);
        }
        Document[] documents = this.documents;
        if (documents != null && documents.length > 0) {
            int i = 0;
            while (true) {
                Document[] current = this.documents;
                if (i >= current.length) {
                    break;
                }
                Document document = current[i];
                if (document != null) {
                    output.a(5, document);
                }
                i++;
            }
        }
        super.a(output);
    }

    public BatchRequest() {
        clear();
    }
}
