package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Range with a header Record and start/end longs. Nothing here checks that start <= end.
 */
public final class Range2 extends e_2 {
  public Record header;
  public long start;
  public long end;

  public Range2() {
    clear();
  }

  @Override
  protected int a() {
    int size = super.a();
    Record localHeader = header;
    if (localHeader != null) {
      size += b.b(1, localHeader);
    }
    long localStart = start;
    if (localStart != 0) {
      // A zero start is omitted, so on the wire it cannot be told apart from an absent start.
      size += b.d(2, localStart);
    }
    long localEnd = end;
    if (localEnd != 0) {
      size += b.d(3, localEnd);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Range2 mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // An existing header is merged into, not replaced.
          if (localHeader == null) {
            header = new Record();
          }
          input.a(header);
          break;
        }
        case 16: {
          start = input.p();
          break;
        }
        case 24: {
          end = input.p();
          break;
        }
        default:
          if (!g_2.b(input, tag)) {
            return this;
          }
      }
    }
  }

  @Override
  public void a(b output) throws b.a {
    Record localHeader = header;
    if (localHeader != null) {
      output.a(1, localHeader);
    }
    long localStart = start;
    if (localStart != 0) {
      output.b(2, localStart);
    }
    long localEnd = end;
    if (localEnd != 0) {
      output.b(3, localEnd);
    }
    // The base class output comes after the three fields.
    super.a(output);
  }

  public Range2 clear() {
    header = null;
    start = 0L;
    end = 0L;
    a_4 = -1;
    return this;
  }
}
