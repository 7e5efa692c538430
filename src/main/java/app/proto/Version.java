package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.c;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Version with major, minor and name. Zero numbers and an empty name are not written.
 */
public final class Version extends e_2 {
  private static volatile Version[] instances;

  public int major;
  public int minor;
  public String name;

  public Version() {
    clear();
  }

  // lazily created shared empty array
  public static Version[] getInstances() {
    // Double-checked locking: the volatile field lets the first null check skip the lock once the
    // array exists.
    if (instances == null) {
      // Locks on a shared library object, so creation happens once across all threads.
      synchronized (c.b) {
        if (instances == null) {
          instances = new Version[0];
        }
      }
    }
    return instances;
  }

  @Override
  protected int a() {
    int size = super.a();
    int localMajor = major;
    if (localMajor != 0) {
      size += b.g(1, localMajor);
    }
    int localMinor = minor;
    if (localMinor != 0) {
      size += b.g(2, localMinor);
    }
    // name must be non-null. clear() makes it "", and a null value would throw here.
    if (!name.equals("")) {
      size += b.b(3, name);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Version mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        // Tag 8 = field 1 as a varint, and 26 = field 3 length-delimited.
        case 8: {
          major = input.o();
          break;
        }
        case 16: {
          minor = input.o();
          break;
        }
        case 26: {
          name = input.m();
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
    int localMajor = major;
    if (localMajor != 0) {
      output.d(1, localMajor);
    }
    int localMinor = minor;
    if (localMinor != 0) {
      output.d(2, localMinor);
    }
    if (!name.equals("")) {
      output.a(3, name);
    }
    super.a(output);
  }

  public Version clear() {
    major = 0;
    minor = 0;
    name = "";
    a_4 = -1;
    return this;
  }
}
