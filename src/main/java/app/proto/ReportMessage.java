/*
 * Holds a report with optional Record and Tag submessages, a nested ReportDetail and an unsigned
 * int code, and converts both message levels to and from the protobuf nano wire format.
 * ReportDetail carries a timestamp, seven strings, two repeated string lists and a repeated int
 * list whose parsed values are limited to 0 to 3. In both classes computeSerializedSize and
 * writeTo walk the fields in the same order with the same skip rules. mergeFrom merges nested
 * messages, overwrites scalars and appends to repeated fields. parseFrom and the constructors
 * start from the defaults set by clear.
 */
package app.proto;

public final class ReportMessage extends com.google.protobuf.nano.MessageNano {
    public Record record;
    public Tag tag;
    /**
     * Field 3, serialised as a length-delimited nested message. When parsed more than once, it is
     * merged into the existing instance.
     */
    public ReportDetail detail;
    public int code;

    /**
     * Nested message for field 3 of the report. Its string fields must not be null, because sizing
     * and writing call equals on them directly.
     */
    public static final class ReportDetail extends com.google.protobuf.nano.MessageNano {
        /**
         * Field 1, int64. Zero is treated as unset and is not written.
         */
        public long timestamp;
        /**
         * Fields 2 to 8. An empty string is the unset value and is never written.
         */
        public String name;
        public String title;
        public String message;
        public String category;
        public String source;
        public String version;
        public String locale;
        /**
         * Fields 9 and 10 as repeated strings. Null elements are skipped when sizing and writing,
         * so they are lost on a round trip.
         */
        public String[] keywords;
        public String[] references;
        /**
         * Field 11. Parsing keeps only the values 0 to 3, whether the input is unpacked or packed.
         * Writing does not filter, so values set directly are written as they are.
         */
        public int[] types;

        /**
         * Starts from the defaults in clear, so the strings are empty and the arrays are non-null.
         */
        public ReportDetail() {
            clear();
        }

        /**
         * The arrays are reset to the shared empty arrays from WireFormatNano, not to null. The size and
         * write loops still allow null.
         */
        public ReportDetail clear() {
            // The eight scalar fields go back to their unset values, which the writer omits.
            this.timestamp = 0;
            this.name = "";
            this.title = "";
            this.message = "";
            this.category = "";
            this.source = "";
            this.version = "";
            this.locale = "";
            String[] empty = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
            this.keywords = empty;
            this.references = empty;
            this.types = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        /**
         * A string counts only when it is not equal to the empty string, so a null string throws
         * NullPointerException here.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            long timestamp = this.timestamp;
            if (timestamp != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            }
            if (!this.name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.name);
            }
            if (!this.title.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.title);
            }
            if (!this.message.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.message);
            }
            if (!this.category.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.category);
            }
            if (!this.source.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.source);
            }
            if (!this.version.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, this.version);
            }
            if (!this.locale.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, this.locale);
            }
            String[] keywords = this.keywords;
            // typeIndex is only advanced by the types loop at the end of this method.
            int typeIndex = 0;
            if (keywords != null && keywords.length > 0) {
                int dataSize = 0;
                int count = 0;
                int i = 0;
                while (true) {
                    String[] current = this.keywords;
                    if (i >= current.length) {
                        break;
                    }
                    String value = current[i];
                    if (value != null) {
                        count++;
                        dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSizeNoTag(value);
                    }
                    i++;
                }
                // Each non-null keyword adds one byte for tag 74 plus its length-prefixed bytes.
                // Example: {"ab", null, "xyz"} gives dataSize 3 + 4 = 7 and count 2, so 9 bytes
                // are added.
                size = size + dataSize + (count * 1);
            }
            String[] references = this.references;
            if (references != null && references.length > 0) {
                int dataSize = 0;
                int count = 0;
                int i = 0;
                while (true) {
                    String[] current = this.references;
                    if (i >= current.length) {
                        break;
                    }
                    String value = current[i];
                    if (value != null) {
                        count++;
                        dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSizeNoTag(value);
                    }
                    i++;
                }
                // References follow the same rule, with each non-null value costing a one-byte tag
                // 82.
                size = size + dataSize + (count * 1);
            }
            int[] types = this.types;
            if (types == null || types.length <= 0) {
                return size;
            }
            int typesSize = 0;
            while (true) {
                int[] current = this.types;
                if (typeIndex >= current.length) {
                    // Each int costs a one-byte tag 88 plus its varint, counted per array element
                    // because ints have no null case. Example: types {1, 3} gives typesSize 2 plus
                    // 2 tag bytes, 4 bytes in all.
                    return size + typesSize + (current.length * 1);
                }
                typesSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32SizeNoTag(current[typeIndex]);
                typeIndex++;
            }
        }

        /**
         * A zero tag ends the input. Strings overwrite earlier values and lists grow by appending.
         * Unknown tags are skipped until parseUnknownField returns false.
         */
        @Override
        public ReportDetail mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            // Holds the unpacked values of tag 88 before they are filtered and merged into types.
            int[] parsedTypes;
            while (true) {
                int wireTag = input.readTag();
                switch (wireTag) {
                    case 0:
                        return this;
                    // Tags 8 to 66 map to fields 1 to 8, with wire type 0 for the timestamp and
                    // wire type 2 for the strings.
                    case 8:
                        this.timestamp = input.readInt64();
                        break;
                    case 18:
                        this.name = input.readString();
                        break;
                    case 26:
                        this.title = input.readString();
                        break;
                    case 34:
                        this.message = input.readString();
                        break;
                    case 42:
                        this.category = input.readString();
                        break;
                    case 50:
                        this.source = input.readString();
                        break;
                    case 58:
                        this.version = input.readString();
                        break;
                    case 66:
                        this.locale = input.readString();
                        break;
                    case 74:
                        // Tag 74 = (9 << 3) | 2. The returned count sizes the new array, and the
                        // new values are appended after any keywords already present. Every
                        // element except the last is followed by input.readTag() to consume the repeated
                        // tag. The last one is read without it, so the main loop reads the tag
                        // that follows.
                        int keywordCount = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                        String[] oldKeywords = this.keywords;
                        // A null keywords array counts as length zero, so it is replaced rather
                        // than copied.
                        int keywordIndex = oldKeywords == null ? 0 : oldKeywords.length;
                        int keywordTotal = keywordCount + keywordIndex;
                        // Example: with no keywords held and a count of 2, total is 2. Index 0 is
                        // read in the loop, then index 1 after it.
                        String[] newKeywords = new String[keywordTotal];
                        if (keywordIndex != 0) {
                            System.arraycopy(this.keywords, 0, newKeywords, 0, keywordIndex);
                        }
                        while (keywordIndex < keywordTotal - 1) {
                            newKeywords[keywordIndex] = input.readString();
                            input.readTag();
                            keywordIndex++;
                        }
                        newKeywords[keywordIndex] = input.readString();
                        this.keywords = newKeywords;
                        break;
                    case 82:
                        // Tag 82 = (10 << 3) | 2. References are appended with the same count,
                        // copy and read pattern as keywords.
                        int referenceCount = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                        String[] oldReferences = this.references;
                        int referenceIndex = oldReferences == null ? 0 : oldReferences.length;
                        int referenceTotal = referenceCount + referenceIndex;
                        String[] newReferences = new String[referenceTotal];
                        if (referenceIndex != 0) {
                            System.arraycopy(this.references, 0, newReferences, 0, referenceIndex);
                        }
                        while (referenceIndex < referenceTotal - 1) {
                            newReferences[referenceIndex] = input.readString();
                            input.readTag();
                            referenceIndex++;
                        }
                        newReferences[referenceIndex] = input.readString();
                        this.references = newReferences;
                        break;
                    case 88:
                        // unpacked enum values; anything outside 0..3 is dropped
                        int typeCount = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 88);
                        // Sized for every element, but only the first validCount slots are filled.
                        parsedTypes = new int[typeCount];
                        int validCount = 0;
                        // Every element after the first is preceded by a repeated tag, which
                        // input.readTag() consumes. Out-of-range values are read but leave no slot, so
                        // validCount can end up below typeCount.
                        for (int i = 0; i < typeCount; i++) {
                            if (i != 0) {
                                input.readTag();
                            }
                            // Values are read even when they are discarded, so the input stays
                            // aligned with the next tag.
                            int type = input.readInt32();
                            if (type == 0 || type == 1 || type == 2 || type == 3) {
                                int next = validCount + 1;
                                parsedTypes[validCount] = type;
                                validCount = next;
                            }
                        }
                        // If no value was valid, types is left unchanged. Example: reading 1, 7, 2
                        // gives typeCount 3 and validCount 2.
                        if (validCount != 0) {
                            int[] oldTypes = this.types;
                            int oldLength = oldTypes == null ? 0 : oldTypes.length;
                            // parsedTypes is adopted directly only when there are no old values to
                            // keep and no slot is empty. Otherwise the valid prefix is copied
                            // after the old values. Example: old {0} plus parsed {1, 2} out of 3
                            // read gives merged {0, 1, 2}.
                            if (oldLength == 0 && validCount == typeCount) {
                                this.types = parsedTypes;
                                break;
                            } else {
                                int[] merged = new int[(oldLength + validCount)];
                                if (oldLength != 0) {
                                    System.arraycopy(this.types, 0, merged, 0, oldLength);
                                }
                                System.arraycopy(parsedTypes, 0, merged, oldLength, validCount);
                                this.types = merged;
                                break;
                            }
                        } else {
                            break;
                        }
                    // Tag 90 = (11 << 3) | 2, the packed form of field 11.
                    case 90:
                        // packed enum values: count the valid ones, then rewind and copy them
                        int packedLength = input.readRawVarint32();
                        // pushLimit restricts reads to the packed payload, so getBytesUntilLimit
                        // reaches 0 at its end. The old limit it returns is restored by popLimit
                        // below.
                        int limit = input.pushLimit(packedLength);
                        // Saved so the second pass can rewind to the first packed value.
                        int start = input.getPosition();
                        int packedCount = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            int value = input.readInt32();
                            if (value == 0 || value == 1 || value == 2 || value == 3) {
                                packedCount++;
                            }
                        }
                        // With no valid values, the first pass has already consumed the payload,
                        // so nothing is re-read. Example: a payload of values 1, 9, 2 counts 2,
                        // and expanded grows types by 2.
                        if (packedCount != 0) {
                            input.rewindToPosition(start);
                            int[] currentTypes = this.types;
                            int position = currentTypes == null ? 0 : currentTypes.length;
                            int[] expanded = new int[(packedCount + position)];
                            if (position != 0) {
                                System.arraycopy(this.types, 0, expanded, 0, position);
                            }
                            // The second pass re-reads the same bytes and copies only the values
                            // counted in the first. position therefore ends at the old length plus
                            // packedCount.
                            while (input.getBytesUntilLimit() > 0) {
                                int value = input.readInt32();
                                if (value == 0 || value == 1 || value == 2 || value == 3) {
                                    int next = position + 1;
                                    expanded[position] = value;
                                    position = next;
                                }
                            }
                            this.types = expanded;
                        }
                        // Runs on both paths. Without it, later fields would still be read against
                        // the end of the packed payload.
                        input.popLimit(limit);
                        break;
                    default:
                        // Unknown tags are skipped. A false return ends the parse, keeping what
                        // was read so far.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Fields are written in field-number order. Empty strings, null elements and empty arrays
         * are left out, mirroring the sizing in computeSerializedSize().
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            long timestamp = this.timestamp;
            if (timestamp != 0) {
                output.writeInt64(1, timestamp);
            }
            if (!this.name.equals("")) {
                output.writeString(2, this.name);
            }
            if (!this.title.equals("")) {
                output.writeString(3, this.title);
            }
            if (!this.message.equals("")) {
                output.writeString(4, this.message);
            }
            if (!this.category.equals("")) {
                output.writeString(5, this.category);
            }
            if (!this.source.equals("")) {
                output.writeString(6, this.source);
            }
            if (!this.version.equals("")) {
                output.writeString(7, this.version);
            }
            if (!this.locale.equals("")) {
                output.writeString(8, this.locale);
            }
            String[] keywords = this.keywords;
            if (keywords != null && keywords.length > 0) {
                int i = 0;
                while (true) {
                    String[] current = this.keywords;
                    if (i >= current.length) {
                        break;
                    }
                    String value = current[i];
                    if (value != null) {
                        output.writeString(9, value);
                    }
                    i++;
                }
            }
            String[] references = this.references;
            if (references != null && references.length > 0) {
                int i = 0;
                while (true) {
                    String[] current = this.references;
                    if (i >= current.length) {
                        break;
                    }
                    String value = current[i];
                    if (value != null) {
                        output.writeString(10, value);
                    }
                    i++;
                }
            }
            // Types are written unpacked, one tag 88 per value, never in the packed form that
            // mergeFrom also accepts.
            int[] types = this.types;
            if (types != null && types.length > 0) {
                int i = 0;
                while (true) {
                    int[] current = this.types;
                    if (i >= current.length) {
                        break;
                    }
                    output.writeInt32(11, current[i]);
                    i++;
                }
            }
            super.writeTo(output);
        }
    }

    /**
     * Builds a new report and merges data into it. Throws InvalidProtocolBufferNanoException when
     * the bytes are malformed.
     */
    public static ReportMessage parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        ReportMessage message = new ReportMessage();
        com.google.protobuf.nano.MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * detail is reset to null rather than to an empty ReportDetail, so an unset detail is not
     * written at all.
     */
    public ReportMessage clear() {
        this.record = null;
        this.tag = null;
        this.detail = null;
        this.code = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Example: code 5 adds 1 + 1 = 2 bytes. A negative code is treated as unsigned, so -1 becomes
     * a 5-byte varint and adds 6 bytes.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        Record record = this.record;
        if (record != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, tag);
        }
        ReportDetail detail = this.detail;
        if (detail != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3, detail);
        }
        int code = this.code;
        // code is sized and written with a different encoder from the int fields of other messages
        // (computeUInt32Size/writeUInt32 rather than computeInt32Size/writeInt32). The two must stay paired.
        return code != 0 ? size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, code) : size;
    }

    /**
     * record, tag and detail are merged into the existing instances when they appear again, and
     * code keeps the last value read.
     */
    @Override
    public ReportMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int wireTag = input.readTag();
            if (wireTag == 0) {
                return this;
            }
            if (wireTag == 10) {
                if (this.record == null) {
                    this.record = new Record();
                }
                input.readMessage(this.record);
            } else if (wireTag == 18) {
                if (this.tag == null) {
                    this.tag = new Tag();
                }
                input.readMessage(this.tag);
            } else if (wireTag == 26) {
                if (this.detail == null) {
                    this.detail = new ReportDetail();
                }
                input.readMessage(this.detail);
            } else if (wireTag == 32) {
                // Tag 32 = (4 << 3) | 0. It is read with readUInt32(), which pairs with the writeUInt32() writer
                // below.
                this.code = input.readUInt32();
            } else if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                return this;
            }
        }
    }

    /**
     * Writes fields 1 to 4 in order, leaving out null messages and a zero code, as
     * computeSerializedSize assumes.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
        Record record = this.record;
        if (record != null) {
            output.writeMessage(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            output.writeMessage(2, tag);
        }
        ReportDetail detail = this.detail;
        if (detail != null) {
            output.writeMessage(3, detail);
        }
        int code = this.code;
        if (code != 0) {
            output.writeUInt32(4, code);
        }
        super.writeTo(output);
    }

    public ReportMessage() {
        clear();
    }
}
