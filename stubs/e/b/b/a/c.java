// Stands for protobuf-javanano's InternalNano (b: LAZY_INIT_LOCK).
package e.b.b.a;

import com.google.protobuf.nano.InternalNano;

public final class c {
    public static final Object b = InternalNano.LAZY_INIT_LOCK;
}
