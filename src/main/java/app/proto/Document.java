package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.c;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Document with scalar, string and repeated-string fields. Default values are omitted from the
 * output.
 */
public final class Document extends e_2 {
  private static volatile Document[] instances;

  public long sequence;
  public String title;
  public String description;
  public String[] tags;
  public int level;
  public String author;

  public Document() {
    clear();
  }

  // lazily created shared empty array
  public static Document[] getInstances() {
    if (instances == null) {
      synchronized (c.b) {
        if (instances == null) {
          instances = new Document[0];
        }
      }
    }
    return instances;
  }

  @Override
  protected int a() {
    int size = super.a();
    long localSequence = sequence;
    if (localSequence != 0) {
      size += b.d(1, localSequence);
    }
    if (!title.equals("")) {
      size += b.b(2, title);
    }
    if (!description.equals("")) {
      size += b.b(3, description);
    }
    String[] localTags = tags;
    // Null array entries are skipped both here and when writing, so the two methods agree.
    if (localTags != null && localTags.length > 0) {
      int elementCount = 0;
      int elementSize = 0;
      for (String tagValue : localTags) {
        if (tagValue != null) {
          elementCount++;
          elementSize += b.b(tagValue);
        }
      }
      // one tag byte per non-null element
      size += elementSize + 1 * elementCount;
    }
    int localLevel = level;
    if (localLevel != 0) {
      size += b.g(5, localLevel);
    }
    if (!author.equals("")) {
      size += b.b(6, author);
    }
    return size;
  }

  @Override
  public e_2 a(a input) {
    return mergeFields(input);
  }

  public Document mergeFields(a input) {
    while (true) {
      int tag = input.n();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 8: {
          sequence = input.p();
          break;
        }
        case 18: {
          title = input.m();
          break;
        }
        case 26: {
          description = input.m();
          break;
        }
        case 34: {
          // repeated values are appended to the existing ones
          int arrayLength = g_2.a(input, 34);
          // Old entries are kept in front, so repeated runs concatenate. For example, 2 existing
          // tags plus a run of 3 gives 5.
          String[] newValue = new String[(tags == null ? 0 : tags.length) + arrayLength];
          if (tags != null) {
            System.arraycopy(tags, 0, newValue, 0, tags.length);
          }
          int index = tags == null ? 0 : tags.length;
          // Each element except the last is followed by reading the next tag, which is again 34
          // within the run. The last tag is left for the outer loop.
          for (; index < newValue.length - 1; index++) {
            newValue[index] = input.m();
            input.n();
          }
          newValue[index] = input.m();
          tags = newValue;
          break;
        }
        case 40: {
          level = input.o();
          break;
        }
        case 50: {
          author = input.m();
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
    long localSequence = sequence;
    if (localSequence != 0) {
      output.b(1, localSequence);
    }
    if (!title.equals("")) {
      output.a(2, title);
    }
    if (!description.equals("")) {
      output.a(3, description);
    }
    String[] localTags = tags;
    if (localTags != null && localTags.length > 0) {
      for (String tagValue : localTags) {
        if (tagValue != null) {
          output.a(4, tagValue);
        }
      }
    }
    int localLevel = level;
    if (localLevel != 0) {
      output.d(5, localLevel);
    }
    if (!author.equals("")) {
      output.a(6, author);
    }
    super.a(output);
  }

  public Document clear() {
    sequence = 0L;
    title = "";
    description = "";
    // Reset to a shared empty array instead of null. The size and write methods accept either.
    tags = g_2.c;
    level = 0;
    author = "";
    a_4 = -1;
    return this;
  }
}
