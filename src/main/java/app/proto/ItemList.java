package app.proto;

/**
 * List message with a record, a tag and a repeated SeriesData field (field 3).
 */
public final class ItemList extends e.b.b.a.e_2 {
    public Record record;
    public Tag tag;
    public SeriesData[] series;

    public static ItemList parseFrom(byte[] data) {
        ItemList message = new ItemList();
        e.b.b.a.e_2.a(message, data);
        return message;
    }

    public ItemList clear() {
        this.record = null;
        this.tag = null;
        // series starts as the shared empty array from SeriesData.emptyArray(). Parsing always
        // allocates a new array, so that shared instance is never written into.
        this.series = SeriesData.emptyArray();
        this.a_4 = -1;
        return this;
    }

    @Override
    protected int a() {
        int size = super.a();
        Record record = this.record;
        if (record != null) {
            size += e.b.b.a.b.b(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            size += e.b.b.a.b.b(2, tag);
        }
        SeriesData[] series = this.series;
        if (series == null || series.length <= 0) {
            return size;
        }
        int i = 0;
        while (true) {
            SeriesData[] current = this.series;
            if (i >= current.length) {
                return size;
            }
            SeriesData seriesData = current[i];
            // Null entries cost nothing here and are skipped when writing, so sizing and output
            // stay consistent.
            if (seriesData != null) {
                size += e.b.b.a.b.b(3, seriesData);
            }
            i++;
        }
    }

    @Override
    public e.b.b.a.e_2 a(e.b.b.a.a input) {
        mergeFrom(input);
        return this;
    }

    public ItemList mergeFrom(e.b.b.a.a input) {
        while (true) {
            int wireTag = input.n();
            if (wireTag == 0) {
                return this;
            }
            if (wireTag == 10) {
                if (this.record == null) {
                    this.record = new Record();
                }
                input.a(this.record);
            } else if (wireTag == 18) {
                if (this.tag == null) {
                    this.tag = new Tag();
                }
                input.a(this.tag);
            } else if (wireTag == 26) {
                // Tag 26 = (3 << 3) | 2. New SeriesData entries are appended after existing ones,
                // with one n() call per element except the last. The main loop then reads the tag
                // that follows the run.
                int count = e.b.b.a.g_2.a(input, 26);
                SeriesData[] oldSeries = this.series;
                int index = oldSeries == null ? 0 : oldSeries.length;
                int total = count + index;
                SeriesData[] newSeries = new SeriesData[total];
                if (index != 0) {
                    System.arraycopy(this.series, 0, newSeries, 0, index);
                }
                while (index < total - 1) {
                    newSeries[index] = new SeriesData();
                    input.a(newSeries[index]);
                    input.n();
                    index++;
                }
                newSeries[index] = new SeriesData();
                input.a(newSeries[index]);
                this.series = newSeries;
            } else if (!e.b.b.a.g_2.b(input, wireTag)) {
                return this;
            }
        }
    }

    @Override
    public void a(e.b.b.a.b output) throws e.b.b.a.b.a {
        Record record = this.record;
        if (record != null) {
            output.a(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            output.a(2, tag);
        }
        SeriesData[] series = this.series;
        if (series != null && series.length > 0) {
            int i = 0;
            while (true) {
                SeriesData[] current = this.series;
                if (i >= current.length) {
                    break;
                }
                SeriesData seriesData = current[i];
                if (seriesData != null) {
                    output.a(3, seriesData);
                }
                i++;
            }
        }
        super.a(output);
    }

    public ItemList() {
        clear();
    }
}
