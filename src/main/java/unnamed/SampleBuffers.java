package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queries over the ring buffers of {@link SensorEventDispatcher}. A walk starts at the newest slot,
 * goes back at most one lap and stops at the first slot that was never written.
 */
public final class SampleBuffers {
    public static final Logger logger = Defaults.getLogger("SampleBuffers");

    private SampleBuffers() {
    }

    /**
     * Thins one action's touch samples while sendSegment walks from newest to oldest. first and
     * second hold, per pointer id, the last and the one-before-last sample kept for this action.
     * When copy repeats the last kept sample in all but time, that newer duplicate is nulled in list
     * and no longer counted; with keepEnds (moves) only the middle of a run of three or more is
     * nulled, so a resting finger keeps the first and the last sample of its rest. Only entries
     * already in list are nulled: the caller adds copy itself.
     * @return count less the entries nulled.
     */
    public static int dedupeSample(final Map<Integer, TouchSample> first, final Map<Integer, TouchSample> second,
                                   final TouchSample copy, final List<TouchSample> list,
                                   final int count, final boolean keepEnds) {
        final Integer pointer = copy.pointerId;
        final TouchSample last = first.get(pointer);
        final TouchSample beforeLast = second.get(pointer);
        int kept = count;
        if (last != null && copy.isSameAs(last)
                && (!keepEnds || (beforeLast != null && beforeLast.isSameAs(last)))) {
            int position = list.lastIndexOf(last);
            if (position >= 0) {
                list.set(position, null);
                kept--;
            }
            if (keepEnds) {
                // beforeLast stays the newest end of the run.
                first.put(pointer, copy);
                return kept;
            }
        }
        second.put(pointer, last);
        first.put(pointer, copy);
        return kept;
    }

    /**
     * Copies of the entries whose timestamp lies in from..to (both inclusive), newest first.
     * A max of 0 means no cap.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BufferEntry> LinkedList<T> copyInRange(final SensorBuffer buffer, final long from,
                                                                   final long to, final int max) {
        LinkedList<T> copies = new LinkedList<>();
        if (buffer == null) {
            return copies;
        }
        int index = buffer.index;
        if (index == -1) {
            return copies;
        }
        final BufferEntry[] items = buffer.items;
        // One scratch entry takes each slot under its lock; only kept entries are copied again.
        final BufferEntry sample = items[index].copy();
        for (int remaining = items.length; remaining > 0 && (max == 0 || copies.size() < max); remaining--) {
            synchronized (items[index]) {
                items[index].copyTo(sample);
            }
            if (sample.timestamp == 0) {
                break;
            }
            if (sample.timestamp >= from && sample.timestamp <= to) {
                copies.add((T) sample.copy());
            }
            if (--index < 0) {
                index = items.length - 1;
            }
        }
        return copies;
    }

    /**
     * How many entries lie in from..to, counting no further than cap.
     */
    public static long countInRange(final SensorBuffer buffer, final long from, final long to, final int cap) {
        return copyInRange(buffer, from, to, cap).size();
    }

    /**
     * Appends the arrays of the entries in from..to to target, oldest first. A null buffer (a sensor
     * the device lacks) adds nothing.
     */
    public static void collectSnapshots(final SensorBuffer buffer, final List<Double[]> target,
                                        final long from, final long to, final int max) {
        drainSnapshots(copyInRange(buffer, from, to, max), target);
    }

    /**
     * Appends the arrays of a newest-first list to target, oldest first.
     */
    public static void drainSnapshots(final LinkedList<? extends BufferEntry> newestFirst, final List<Double[]> target) {
        Iterator<? extends BufferEntry> oldestFirst = newestFirst.descendingIterator();
        while (oldestFirst.hasNext()) {
            target.add(oldestFirst.next().toArray());
        }
    }

    /**
     * Makes the timestamp and down time (places 0 and 1) of touch and key arrays relative to origin.
     */
    public static void shiftTimes(final long origin, final List<Double[]> arrays) {
        for (Double[] array : arrays) {
            array[0] = array[0] - origin;
            array[1] = array[1] - origin;
        }
    }

    /**
     * Makes the timestamp (place 0) of each array relative to origin.
     */
    public static void shiftFirst(final long origin, final List<Double[]> arrays) {
        for (Double[] array : arrays) {
            array[0] = array[0] - origin;
        }
    }
}
