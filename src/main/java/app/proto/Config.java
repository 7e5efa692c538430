package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Config with fifteen fields. Strings must be non-null ("" after clear()), and zero or empty
 * values are not written.
 */
public final class Config extends e_2 {
  public String title;
  public int count;
  public int kind;
  public long created;
  public String url;
  public String host;
  public String path;
  public int port;
  public String token;
  public String region;
  public String zone;
  public String note;
  public Tally[] entries;
  public long size;
  public int format;

  public Config() {
    clear();
  }

  @Override
  protected int a() {
    // The local name size shadows the size field, so the field is read through this.size below.
    int size = super.a();
    if (!title.equals("")) {
      size += b.b(1, title);
    }
    int localCount = count;
    if (localCount != 0) {
      size += b.g(2, localCount);
    }
    int localKind = kind;
    if (localKind != 0) {
      size += b.f(3, localKind);
    }
    long localCreated = created;
    if (localCreated != 0) {
      size += b.d(4, localCreated);
    }
    if (!url.equals("")) {
      size += b.b(5, url);
    }
    if (!host.equals("")) {
      size += b.b(6, host);
    }
    if (!path.equals("")) {
      size += b.b(7, path);
    }
    int localPort = port;
    if (localPort != 0) {
      size += b.g(8, localPort);
    }
    if (!token.equals("")) {
      size += b.b(9, token);
    }
    if (!region.equals("")) {
      size += b.b(10, region);
    }
    if (!zone.equals("")) {
      size += b.b(11, zone);
    }
    if (!note.equals("")) {
      size += b.b(12, note);
    }
    Tally[] localEntries = entries;
    if (localEntries != null && localEntries.length > 0) {
      // Each non-null entry is counted as a separate length-delimited field 13. Null entries are
      // skipped here and in the write method alike.
      for (Tally entry : localEntries) {
        if (entry != null) {
          size += b.b(13, entry);
        }
      }
    }
    long localSize = this.size;
    if (localSize != 0) {
      size += b.d(14, localSize);
    }
    int localFormat = format;
    if (localFormat != 0) {
      size += b.f(15, localFormat);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Config mergeFields(a input) {
    while (true) {
      int tag = input.n();
      // Tag 0 ends parsing, the same as in the other messages, only here it is handled as a switch
      // case.
      switch (tag) {
        case 0:
          return this;
        case 10: {
          title = input.m();
          break;
        }
        case 16: {
          count = input.o();
          break;
        }
        case 24: {
          // kind accepts only 0..2. Other values are dropped, and the previous value is kept.
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
            case 2:
              kind = value;
              break;
            default:
              break;
          }
          break;
        }
        case 32: {
          created = input.p();
          break;
        }
        case 42: {
          url = input.m();
          break;
        }
        case 50: {
          host = input.m();
          break;
        }
        case 58: {
          path = input.m();
          break;
        }
        case 64: {
          port = input.o();
          break;
        }
        case 74: {
          token = input.m();
          break;
        }
        case 82: {
          region = input.m();
          break;
        }
        case 90: {
          zone = input.m();
          break;
        }
        case 98: {
          note = input.m();
          break;
        }
        case 106: {
          // repeated messages are appended to the existing ones
          int arrayLength = g_2.a(input, 106);
          Tally[] newValue = new Tally[(entries == null ? 0 : entries.length) + arrayLength];
          if (entries != null) {
            System.arraycopy(entries, 0, newValue, 0, entries.length);
          }
          int index = entries == null ? 0 : entries.length;
          // Every entry but the last is parsed into a fresh Tally and then followed by consuming
          // the next 106 tag. The last entry leaves tag reading to the outer loop.
          for (; index < newValue.length - 1; index++) {
            newValue[index] = new Tally();
            input.a(newValue[index]);
            input.n();
          }
          newValue[index] = new Tally();
          input.a(newValue[index]);
          entries = newValue;
          break;
        }
        case 112: {
          // This assigns the field size. There is no local named size in this method.
          size = input.p();
          break;
        }
        case 120: {
          // format is limited to 0..2, and out-of-range values are ignored.
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
            case 2:
              format = value;
              break;
            default:
              break;
          }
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
    if (!title.equals("")) {
      output.a(1, title);
    }
    int localCount = count;
    if (localCount != 0) {
      output.d(2, localCount);
    }
    int localKind = kind;
    if (localKind != 0) {
      output.b(3, localKind);
    }
    long localCreated = created;
    if (localCreated != 0) {
      output.b(4, localCreated);
    }
    if (!url.equals("")) {
      output.a(5, url);
    }
    if (!host.equals("")) {
      output.a(6, host);
    }
    if (!path.equals("")) {
      output.a(7, path);
    }
    int localPort = port;
    if (localPort != 0) {
      output.d(8, localPort);
    }
    if (!token.equals("")) {
      output.a(9, token);
    }
    if (!region.equals("")) {
      output.a(10, region);
    }
    if (!zone.equals("")) {
      output.a(11, zone);
    }
    if (!note.equals("")) {
      output.a(12, note);
    }
    Tally[] localEntries = entries;
    if (localEntries != null && localEntries.length > 0) {
      for (Tally entry : localEntries) {
        if (entry != null) {
          output.a(13, entry);
        }
      }
    }
    long localSize = size;
    if (localSize != 0) {
      output.b(14, localSize);
    }
    int localFormat = format;
    if (localFormat != 0) {
      output.b(15, localFormat);
    }
    super.a(output);
  }

  public Config clear() {
    title = "";
    count = 0;
    kind = 0;
    created = 0L;
    url = "";
    host = "";
    path = "";
    port = 0;
    token = "";
    region = "";
    zone = "";
    note = "";
    // Entries reset to the shared empty Tally array rather than null.
    entries = Tally.emptyArray();
    size = 0L;
    format = 0;
    a_4 = -1;
    return this;
  }
}
