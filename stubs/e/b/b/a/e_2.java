// Stands for protobuf-javanano's MessageNano: it is one, and its scrambled members hand on to the real ones both ways.
package e.b.b.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public abstract class e_2 extends MessageNano {
    /** cachedSize under its scrambled name; the messages reset it in clear(). */
    protected int a_4 = -1;

    /** computeSerializedSize */
    protected int a() {
        return super.computeSerializedSize();
    }

    /** mergeFrom */
    public abstract e_2 a(a input);

    /** writeTo */
    public void a(b output) throws b.a {
    }

    @Override
    protected int computeSerializedSize() {
        return a();
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        try {
            return a(new a(input));
        } catch (d_2 e) {
            throw (IOException) e.getCause();
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        a(new b(output));
    }

    /** MessageNano.mergeFrom(message, data) */
    public static <T extends MessageNano> T a(T message, byte[] data) {
        try {
            return MessageNano.mergeFrom(message, data);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new d_2(e);
        }
    }

    /** MessageNano.toByteArray */
    public static byte[] a(MessageNano message) {
        return MessageNano.toByteArray(message);
    }
}
