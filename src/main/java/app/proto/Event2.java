package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with five fields, written in field-number order. Fields at their default value (null, 0
 * or "") are skipped both when sizing and when writing.
 */
public final class Event2 extends e_2 {
  public Record header;
  public long timestamp;
  public String label;
  public long duration;
  public int mode;

  public Event2() {
    clear();
  }

  @Override
  protected int a() {
    // Starts from the base size. Every field added here must also be written in the same
    // skip-if-default way, or the computed size will not match the bytes written.
    int size = super.a();
    Record localHeader = header;
    if (localHeader != null) {
      size += b.b(1, localHeader);
    }
    long localTimestamp = timestamp;
    if (localTimestamp != 0) {
      size += b.d(2, localTimestamp);
    }
    // label must not be null here: clear() sets it to "", and a null would throw.
    if (!label.equals("")) {
      size += b.b(3, label);
    }
    long localDuration = duration;
    if (localDuration != 0) {
      size += b.d(4, localDuration);
    }
    int localMode = mode;
    if (localMode != 0) {
      size += b.f(5, localMode);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Event2 mergeFields(a input) {
    while (true) {
      int tag = input.n();
      // A tag of 0 means the input has ended.
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        // Tag = field number * 8 + wire type. For example, 10 = field 1 with length-delimited
        // type, and 16 = field 2 as a varint.
        case 10: {
          Record localHeader = header;
          // A repeated header merges into the existing Record instead of replacing it.
          if (localHeader == null) {
            header = new Record();
          }
          input.a(header);
          break;
        }
        case 16: {
          timestamp = input.p();
          break;
        }
        case 26: {
          label = input.m();
          break;
        }
        case 32: {
          duration = input.p();
          break;
        }
        case 40: {
          // values outside the known enum range are ignored
          int value = input.f();
          switch (value) {
            case 0:
            case 1:
            case 2:
              mode = value;
              break;
            default:
              break;
          }
          break;
        }
        default:
          // Unknown tags are skipped. A false result stops parsing and returns what was read so
          // far.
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
    long localTimestamp = timestamp;
    if (localTimestamp != 0) {
      output.b(2, localTimestamp);
    }
    if (!label.equals("")) {
      output.a(3, label);
    }
    long localDuration = duration;
    if (localDuration != 0) {
      output.b(4, localDuration);
    }
    int localMode = mode;
    if (localMode != 0) {
      output.b(5, localMode);
    }
    // The base class writes last, after all the known fields.
    super.a(output);
  }

  public Event2 clear() {
    header = null;
    timestamp = 0L;
    label = "";
    duration = 0L;
    mode = 0;
    // Reset together with the fields so that any cached state from before the clear is not reused.
    a_4 = -1;
    return this;
  }
}
