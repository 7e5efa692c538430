// Stands for protobuf-javanano's CodedInputByteBufferNano: each scrambled member hands on to the real reader.
package e.b.b.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

public final class a {
    final CodedInputByteBufferNano in;

    a(CodedInputByteBufferNano in) {
        this.in = in;
    }

    public int n() { return d_2.io(in::readTag); }
    public void a(MessageNano message) { d_2.io(() -> { in.readMessage(message); return null; }); }
    public String m() { return d_2.io(in::readString); }
    public int f() { return d_2.io(in::readInt32); }
    public long p() { return d_2.io(in::readInt64); }
    public long g() { return d_2.io(in::readUInt64); }
    public int o() { return d_2.io(in::readUInt32); }
    public int e() { return d_2.io(in::readFixed32); }
    public byte[] d() { return d_2.io(in::readBytes); }
    public int k() { return d_2.io(in::readRawVarint32); }
    public int c(int byteLimit) { return d_2.io(() -> in.pushLimit(byteLimit)); }
    public void b(int oldLimit) { in.popLimit(oldLimit); }
    public int b() { return in.getPosition(); }
    public int a() { return in.getBytesUntilLimit(); }
    public void e(int position) { in.rewindToPosition(position); }
}
