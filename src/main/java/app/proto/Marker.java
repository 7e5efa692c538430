package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * A header Record plus a long offset. A zero offset and a null header are both omitted from the
 * output.
 */
public final class Marker extends e_2 {
  public Record header;
  public long offset;

  public Marker() {
    clear();
  }

  @Override
  protected int a() {
    int size = super.a();
    Record localHeader = header;
    if (localHeader != null) {
      size += b.b(1, localHeader);
    }
    long localOffset = offset;
    if (localOffset != 0) {
      size += b.d(2, localOffset);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Marker mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // A second header occurrence merges into the same Record instead of allocating a new
          // one.
          if (localHeader == null) {
            header = new Record();
          }
          input.a(header);
          break;
        }
        case 16: {
          offset = input.p();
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
    long localOffset = offset;
    if (localOffset != 0) {
      output.b(2, localOffset);
    }
    super.a(output);
  }

  public Marker clear() {
    header = null;
    offset = 0L;
    // Reset along with the fields.
    a_4 = -1;
    return this;
  }
}
