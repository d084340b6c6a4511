/* Stand-in for the maker's library ch.e2e (ch.e2e.swing.model): list model that keeps its elements sorted. */
package ch.e2e.swing.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model whose elements are kept sorted by a comparator or, without one, by their natural order.
 * Equal elements keep the order in which they were added. It is a raw ListModel (as before ListModel was
 * generic), so subclasses may also implement the raw ComboBoxModel.
 *
 * @param <T> element type
 */
@SuppressWarnings("rawtypes")
public class SortedListModel<T> extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    private final List<T> elements = new ArrayList<>();

    private final Comparator<? super T> comparator;

    /** Sorts by natural order (the elements must be Comparable). */
    public SortedListModel() {
        this(null);
    }

    /**
     * @param comparator the order, null for natural order
     */
    public SortedListModel(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    @Override
    public T getElementAt(int index) {
        return elements.get(index);
    }

    /** Inserts the element at its place. */
    public void add(T element) {
        int low = 0;
        int high = elements.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (compare(element, elements.get(middle)) < 0) {
                high = middle;
            } else {
                low = middle + 1;
            }
        }
        elements.add(low, element);
        fireIntervalAdded(this, low, low);
    }

    /** Inserts each element at its place. */
    public void addAll(Collection<? extends T> newElements) {
        for (T element : newElements) {
            add(element);
        }
    }

    /** Removes all elements. */
    public void removeAll() {
        int size = elements.size();
        if (size > 0) {
            elements.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private int compare(T a, T b) {
        return comparator != null ? comparator.compare(a, b) : ((Comparable<? super T>) a).compareTo(b);
    }
}
