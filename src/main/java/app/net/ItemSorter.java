/*
 * Defines two comparators over the private SortItem holder: one orders items by ascending priority
 * using subtraction, and the other by ascending weight.
 */
package app.net;

import java.util.ArrayList;
import java.util.Comparator;

public class ItemSorter {
    private static class SortItem {
        public float weight;
        public int priority;
    }

    private static Comparator<SortItem> priorityComparator = new Comparator<SortItem>() {
        @Override
        public int compare(SortItem sortItem, SortItem sortItem2) {
            return sortItem.priority - sortItem2.priority;
        }
    };

    private static Comparator<SortItem> weightComparator = new Comparator<SortItem>() {
        @Override
        public int compare(SortItem sortItem, SortItem sortItem2) {
            // A NaN weight fails both tests and so compares equal to every item.
            if(sortItem.weight < sortItem2.weight){
                return -1;
            } else if(sortItem.weight > sortItem2.weight){
                return 1;
            }

            return 0;
        }
    };

    public ItemSorter(int n) {
        new ArrayList<>();
    }
}
