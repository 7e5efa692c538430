// Stands for protobuf-javanano's CodedOutputByteBufferNano (b.a: its OutOfSpaceException): each scrambled member hands on to the real writer.
package e.b.b.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class b {
    /** The real OutOfSpaceException (its constructor is not public) travels as the cause. */
    public static class a extends IOException {
        a(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    interface Write {
        void run() throws IOException;
    }

    final CodedOutputByteBufferNano out;

    b(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    private static void write(Write body) throws a {
        try {
            body.run();
        } catch (IOException e) {
            throw new a(e);
        }
    }

    public void a(int field, MessageNano value) throws a { write(() -> out.writeMessage(field, value)); }
    public void a(int field, String value) throws a { write(() -> out.writeString(field, value)); }
    public void a(int field, byte[] value) throws a { write(() -> out.writeBytes(field, value)); }
    public void a(int field, int value) throws a { write(() -> out.writeFixed32(field, value)); }
    public void a(int field, long value) throws a { write(() -> out.writeUInt64(field, value)); }
    public void b(int field, int value) throws a { write(() -> out.writeInt32(field, value)); }
    public void b(int field, long value) throws a { write(() -> out.writeInt64(field, value)); }
    public void d(int field, int value) throws a { write(() -> out.writeUInt32(field, value)); }

    public static int b(int field, MessageNano value) { return CodedOutputByteBufferNano.computeMessageSize(field, value); }
    public static int b(int field, String value) { return CodedOutputByteBufferNano.computeStringSize(field, value); }
    public static int b(int field, byte[] value) { return CodedOutputByteBufferNano.computeBytesSize(field, value); }
    public static int b(String value) { return CodedOutputByteBufferNano.computeStringSizeNoTag(value); }
    public static int c(int field, long value) { return CodedOutputByteBufferNano.computeUInt64Size(field, value); }
    public static int d(int field, long value) { return CodedOutputByteBufferNano.computeInt64Size(field, value); }
    public static int e(int field, int value) { return CodedOutputByteBufferNano.computeFixed32Size(field, value); }
    public static int f(int field, int value) { return CodedOutputByteBufferNano.computeInt32Size(field, value); }
    public static int f(long value) { return CodedOutputByteBufferNano.computeInt64SizeNoTag(value); }
    public static int g(int field, int value) { return CodedOutputByteBufferNano.computeUInt32Size(field, value); }
    public static int h(int value) { return CodedOutputByteBufferNano.computeInt32SizeNoTag(value); }
}
