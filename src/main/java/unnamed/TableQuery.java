/*
 * Evaluates each invalidation's content against the group it points to in a SlotTable and returns
 * a map from invalidation to result. Invalidations whose keys the table no longer contains are
 * dropped, and the rest are put in order by a key taken from each item. One reader then walks
 * forward through the table, entering groups that contain the target and skipping those that do
 * not. Sorting first lets one forward pass serve every entry. The reader is closed on both the
 * normal and the failing path.
 */
package unnamed;

public final class TableQuery {
    public final SlotTable table;

    public TableQuery(SlotTable slotTable) {
        this.table = slotTable;
    }

    /**
     * Leaves groups while the reader is nested and the current group ends at or before position i,
     * moving past each group it leaves. Passing Integer.MAX_VALUE unwinds every open group.
     */
    public static final void skipGroups(SlotReader slotReader, int i) {
        while (slotReader.depth >= 0 && slotReader.endPos <= i) {
            slotReader.exitGroup();
            slotReader.advance();
        }
    }

    public final ResultMap query(QueryScope queryScope, ObjectList objectList) {
        Object[] objArr = objectList.elements;
        int i4 = objectList.size;
        int i5 = 0;
        // The list is only copied when some invalidation is no longer in the table
        while (i5 < i4 && this.table.contains(((Invalidation) objArr[i5]).key)) {
            i5++;
        }
        ObjectList objectList2 = objectList;
        if (i5 < i4) {
            objectList2 = new ObjectList();
            Object[] objArr2 = objectList.elements;
            int i6 = objectList.size;
            for (int i7 = 0; i7 < i6; i7++) {
                Object obj = objArr2[i7];
                if (this.table.contains(((Invalidation) obj).key)) {
                    objectList2.add(obj);
                }
            }
        }
        KeyExtractor keyExtractor = new KeyExtractor(20, this);
        // Checks whether the extracted keys are already in nondecreasing order. At the first
        // descending pair, such as 5 then 3, it copies the list and sorts the copy, so the
        // caller's list is never reordered.
        if (objectList2.size > 1) {
            Comparable comparable = (Comparable) keyExtractor.extract(objectList2.get(0));
            int i8 = objectList2.size;
            int i9 = 1;
            while (true) {
                if (i9 >= i8) {
                    break;
                }
                Comparable comparable2 = (Comparable) keyExtractor.extract(objectList2.get(i9));
                if (comparable.compareTo(comparable2) > 0) {
                    ObjectList objectList3 = new ObjectList(objectList2.size);
                    Object[] objArr3 = objectList2.elements;
                    int i10 = objectList2.size;
                    for (int i11 = 0; i11 < i10; i11++) {
                        objectList3.add(objArr3[i11]);
                    }
                    ListHolder listHolder = objectList3.holder;
                    if (listHolder == null) {
                        listHolder = new ListHolder(0, objectList3);
                        objectList3.holder = listHolder;
                    }
                    if (((ObjectList) listHolder.list).size > 1) {
                        ListUtils.sort(listHolder, new KeyComparator(0, keyExtractor));
                    }
                    objectList2 = objectList3;
                    break;
                } else {
                    i9++;
                    comparable = comparable2;
                }
            }
        }
        // A list that is empty after filtering returns the shared empty map without opening a
        // reader.
        if (objectList2.isEmpty()) {
            ResultMap resultMap2 = Empty.map;
            resultMap2.getClass();
            return resultMap2;
        }
        long[] jArr = Empty.longs;
        ResultMap resultMap3 = new ResultMap();
        SlotReader openReader = this.table.openReader();
        try {
            Object[] objArr4 = objectList2.elements;
            int i12 = objectList2.size;
            for (int i13 = 0; i13 < i12; i13++) {
                Invalidation invalidation = (Invalidation) objArr4[i13];
                int findGroupIndex = openReader.findGroupIndex(invalidation.key);
                SlotReader slotReader = openReader;
                // The target position is computed from the found group index and the reader's
                // current parent.
                int groupIndexOf = slotReader.groupIndexOf(findGroupIndex, slotReader.parentIndex);
                // Unwinds the groups that end before the target, so the reader is left inside a
                // group that can contain it.
                skipGroups(slotReader, groupIndexOf);
                skipGroups(slotReader, groupIndexOf);
                while (true) {
                    int i14 = slotReader.slot;
                    // While the current slot is neither the target nor the end, the reader enters
                    // it if the target lies inside its extent (slot plus slotSize) and otherwise
                    // skips it. With slot 10 and size 5, a target of 12 enters and a target of 20
                    // skips.
                    if (i14 != groupIndexOf && i14 != slotReader.endPos) {
                        if (groupIndexOf < slotReader.slotSize(i14) + i14) {
                            slotReader.enterGroup();
                        } else {
                            slotReader.skipGroup();
                        }
                    } else {
                        // Reaching the end position instead of the target means the table's
                        // structure is not what this walk expects.
                        if (i14 != groupIndexOf) {
                            Errors.error("Unexpected slot table structure");
                        }
                        slotReader.skipGroup();
                        // Moves from the current slot to the found group index before the content
                        // is evaluated.
                        slotReader.advanceBy(findGroupIndex - slotReader.slot);
                        resultMap3.put(invalidation, Composables.evaluate(invalidation.content, invalidation, slotReader, queryScope));
                        break;
                    }
                }
            }
            SlotReader slotReader2 = openReader;
            // Unwinds all remaining groups before the reader is closed.
            skipGroups(slotReader2, Integer.MAX_VALUE);
        } catch (Throwable th) {
            // Closes the reader with false on failure, and with true after success, then rethrows
            // the original error.
            openReader.close(false);
            throw th;
        }
        openReader.close(true);
        return resultMap3;
    }
}
