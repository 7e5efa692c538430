package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * A message holding only an optional header Record at field 1.
 */
public final class Wrapper extends e_2 {
  public Record header;

  public Wrapper() {
    clear();
  }

  @Override
  protected int a() {
    int size = super.a();
    Record localHeader = header;
    if (localHeader != null) {
      // A null header adds nothing, so an empty Wrapper's size is just the base size.
      size += b.b(1, localHeader);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Wrapper mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // A repeated field 1 merges into the same Record.
          if (localHeader == null) {
            header = new Record();
          }
          input.a(header);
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
    super.a(output);
  }

  public Wrapper clear() {
    header = null;
    a_4 = -1;
    return this;
  }
}
