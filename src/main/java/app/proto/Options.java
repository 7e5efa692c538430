package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Four enum-like int fields. The parser accepts only a fixed range for each: kind 0..1, priority
 * 0..3, state 0..2.
 */
public final class Options extends e_2 {
  public int kind;
  public int count;
  public int priority;
  public int state;

  public Options() {
    clear();
  }

  @Override
  protected int a() {
    int size = super.a();
    int localKind = kind;
    if (localKind != 0) {
      size += b.f(1, localKind);
    }
    int localCount = count;
    if (localCount != 0) {
      // count uses a different size/write pair (g/d) than the enum fields (f/b). Each sizing call
      // must match its write call.
      size += b.g(2, localCount);
    }
    int localPriority = priority;
    if (localPriority != 0) {
      size += b.f(3, localPriority);
    }
    int localState = state;
    if (localState != 0) {
      size += b.f(4, localState);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Options mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 8: {
          // An out-of-range value is dropped, and the field keeps whatever it held before.
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
              kind = value;
              break;
            default:
              break;
          }
          break;
        }
        case 16: {
          // Tag 16 = field 2 as a varint.
          count = input.o();
          break;
        }
        case 24: {
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
              priority = value;
              break;
            default:
              break;
          }
          break;
        }
        case 32: {
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
            case 2:
              state = value;
              break;
            default:
              break;
          }
          break;
        }
        default:
          // Unknown fields are skipped. Parsing ends when the skip fails.
          if (!g_2.b(input, tag)) {
            return this;
          }
      }
    }
  }

  @Override
  public void a(b output) throws b.a {
    int localKind = kind;
    if (localKind != 0) {
      output.b(1, localKind);
    }
    int localCount = count;
    if (localCount != 0) {
      output.d(2, localCount);
    }
    int localPriority = priority;
    if (localPriority != 0) {
      output.b(3, localPriority);
    }
    int localState = state;
    if (localState != 0) {
      output.b(4, localState);
    }
    // Unknown data held by the base class is written after the known fields.
    super.a(output);
  }

  public Options clear() {
    kind = 0;
    count = 0;
    priority = 0;
    state = 0;
    a_4 = -1;
    return this;
  }
}
