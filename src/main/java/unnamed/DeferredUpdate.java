/*
 * One listener serves three callbacks, and each callback reads the three constructor objects as
 * its own types, so the caller must pass the right objects for the callback it registers or the
 * casts fail. onSearch pushes the current match index and the match count into two int states.
 * onChanged turns a list of break offsets into Segments for a span. onMeasure keeps a running
 * maximum of measured sizes.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;

public final class DeferredUpdate implements RangeListener, SearchListener, SizeListener {
    public final Object owner;
    public final Object first;
    public final Object second;

    public DeferredUpdate(Object obj, Object obj2, Object obj3) {
        this.owner = obj;
        this.first = obj2;
        this.second = obj3;
    }

    @Override // unnamed.SearchListener
    public void onSearch(Request request, Flag flag) {
        EditText editText = (EditText) this.owner;
        IntState intState = (IntState) this.first;
        IntState intState2 = (IntState) this.second;
        boolean isSearching = editText.getSearcher().isSearching();
        int i = 0;
        // With no active search, the index resets to 0 and the count to -1.
        if (!isSearching) {
            Uri documentsUri = EditorScreens.documentsUri;
            intState.setValue(0);
            intState2.setValue(-1);
            return;
        }
        Searcher searcher = editText.getSearcher();
        // Refreshing before reading current makes the index follow the latest text; with no match
        // the index stays 0.
        searcher.refresh();
        if (searcher.hasMatch()) {
            Match match = searcher.current;
            if (match != null) {
                i = match.index;
            }
        }
        Uri documentsUri2 = EditorScreens.documentsUri;
        intState.setValue(i);
        intState2.setValue(editText.getSearcher().count());
    }

    @Override // unnamed.RangeListener
    public void onChanged(int i, Span span, Flag flag) {
        ItemsState itemsState = (ItemsState) this.owner;
        ArrayList arrayList = (ArrayList) this.first;
        ArrayList arrayList2 = (ArrayList) this.second;
        itemsState.layout.measureItems(i, span, arrayList, itemsState.spacing);
        // Starting at -1 makes the first segment begin at 0. With breaks [3, 7] and span size 10,
        // the loop adds 0–3, 3–7 and 7–10, which is one more segment than there are breaks.
        int i2 = -1;
        while (i2 < arrayList.size()) {
            int intValue = i2 == -1 ? 0 : ((Integer) arrayList.get(i2)).intValue();
            i2++;
            arrayList2.add(new Segment(i, intValue, i2 < arrayList.size() ? ((Integer) arrayList.get(i2)).intValue() : span.size));
        }
        // flag.changed is set only when the layout is not bounded.
        if (!itemsState.isBounded()) {
            flag.changed = true;
        }
        // The break list is cleared so the next call can reuse it, while the segments keep
        // collecting in the second list.
        arrayList.clear();
    }

    @Override // unnamed.SizeListener
    public void onMeasure(int i, Span span, MeasureSpec measureSpec) {
        Measurer measurer = (Measurer) this.owner;
        Constraints constraints = (Constraints) this.first;
        MaxHolder maxHolder = (MaxHolder) this.second;
        // The measured value is rounded up before the comparison, so 12.1 counts as 13.
        int ceil = (int) Math.ceil(measurer.measure(span.start, span.size, constraints));
        if (ceil > maxHolder.max) {
            maxHolder.max = ceil;
        }
    }
}
