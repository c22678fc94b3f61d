/*
 * Caches a derived state's value together with its dependency set and a hash over the
 * dependencies' records. isValid compares the snapshot id and write count stamped at the last
 * check. Only when either differs does it call computeHash and compare the result with cachedHash,
 * restamping on a match. computeHash walks the set's slot table and mixes in the record of each
 * status-1 entry, bracketing the walk with b() and a() on the observers from p00.w(). The stamps
 * and the records reference are read under the lt1.c lock.
 */
package unnamed;

public final class DerivedStateRecord extends aw1 {
    /**
     * Sentinel meaning no value has been computed; isValid reports false while value still holds
     * it.
     */
    public static final Object UNSET_VALUE = new Object();
    public long snapshotId;
    public int writeCount;
    public int cachedHash;
    public l21 records = r51.a;
    public Object value = UNSET_VALUE;

    public DerivedStateRecord(long snapshotId) {
        super(snapshotId);
    }

    @Override
    public final aw1 b(long snapshotId) {
        return new DerivedStateRecord(snapshotId);
    }

    /**
     * Copies dependencies, value and hash from another record but leaves snapshotId and writeCount
     * alone, so the copy is re-checked against the next snapshot it sees.
     */
    @Override
    public final void a(aw1 other) {
        other.getClass();
        DerivedStateRecord derivedStateRecord = (DerivedStateRecord) other;
        this.records = derivedStateRecord.records;
        this.value = derivedStateRecord.value;
        this.cachedHash = derivedStateRecord.cachedHash;
    }

    public final boolean isValid(o00 derivedState, et1 snapshot) {
        boolean changed;
        boolean valid = true;
        Object lock = lt1.c;
        synchronized (lock) {
            // A change in either stamp forces a recompute of the hash; with both unchanged, the
            // stored hash is trusted without walking the dependencies.
            if (this.snapshotId != snapshot.g() || this.writeCount != snapshot.h()) {
                changed = true;
            } else {
                changed = false;
            }
        }
        if (this.value == UNSET_VALUE || (changed && this.cachedHash != computeHash(derivedState, snapshot))) {
            valid = false;
        }
        if (valid && changed) {
            synchronized (lock) {
                this.snapshotId = snapshot.g();
                this.writeCount = snapshot.h();
            }
        }
        return valid;
    }

    public final int computeHash(o00 derivedState, et1 snapshot) {
        l21 set;
        int i = 7;
        synchronized (lt1.c) {
            set = this.records;
        }
        int count = set.e;
        if (count != 0) {
            e31 list = p00.w();
            Object[] observers = list.e;
            int count2 = list.g;
            for (int index = 0; index < count2; index++) {
                ((ws) observers[index]).b();
            }
            try {
                Object[] keys = set.b;
                int[] values = set.c;
                long[] metadata = set.a;
                int length = metadata.length - 2;
                if (length >= 0) {
                    int hash = 7;
                    int groupIndex = 0;
                    // Each metadata word covers eight slots; a low byte below 0x80 marks an occupied slot.
                    while (true) {
                        long m = metadata[groupIndex];
                        if ((~m << 7 & m & -9187201950435737472L) != -9187201950435737472L) {
                            // Every group has eight slots except the last one scanned, which has
                            // seven. For groupIndex 0 and length 2, ~(-2)>>>31 is 0, giving 8; at
                            // groupIndex 2, ~0>>>31 is 1, giving 7, and the break below then ends
                            // the walk.
                            int slotCount = 8 - (~(groupIndex - length) >>> 31);

                            for (int slot = 0; slot < slotCount; slot++) {
                                if ((255 & m) < 128) {
                                    int index = (groupIndex << 3) + slot;
                                    Object key = keys[index];
                                    int status = values[index];
                                    yv1 state = (yv1) key;
                                    if (status == 1) {
                                        aw1 aw;
                                        if (state instanceof o00) {
                                            o00 derived = (o00) state;
                                            aw = derived.g((DerivedStateRecord) lt1.i(derived.h, snapshot), snapshot, false, derived.f);
                                        } else {
                                            aw = lt1.i(state.a(), snapshot);
                                        }
                                        // The hash changes when a dependency's resolved record
                                        // object or its a field changes; from seed 7, one record
                                        // gives (7*31+identity)*31+Long.hashCode(a).
                                        hash = (hash * 31) + System.identityHashCode(aw);
                                        hash = (31 * hash) + Long.hashCode(aw.a);
                                    }
                                }
                                m = m >> 8;
                            }
                            if (slotCount != 8) {
                                break;
                            }
                        }
                        if (groupIndex == length) {
                            break;
                        }
                        groupIndex = groupIndex + 1;
                    }
                    i = hash;
                }
            } finally {
                // The finally block calls a() on every observer even when the walk throws, pairing
                // each earlier b().
                Object[] observers2 = list.e;
                int count3 = list.g;
                for (int index = 0; index < count3; index++) {
                    ((ws) observers2[index]).a();
                }
            }
        } else {
            i = 7;
        }
        return i;
    }
}
