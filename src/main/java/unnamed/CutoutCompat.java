/*
 * Wraps an Android DisplayCutout and exposes its safe insets as a tl0. Equality, hashing and text
 * all come from the wrapped cutout, so two wrappers of equal cutouts behave as equal values.
 */
package unnamed;

import android.os.Build;
import android.view.DisplayCutout;

public final class CutoutCompat {
    public final DisplayCutout cutout;

    public CutoutCompat(DisplayCutout displayCutout) {
        this.cutout = displayCutout;
    }

    public final tl0 getSafeInsets() {
        // On API 30 or later the insets are read through g1.b and converted by tl0.c; older
        // releases always get the constant tl0.e.
        if (Build.VERSION.SDK_INT >= 30) {
            return tl0.c(g1.b(this.cutout));
        }
        return tl0.e;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.cutout.equals(((CutoutCompat) obj).cutout);
    }

    @Override
    public final int hashCode() {
        return this.cutout.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayCutoutCompat{" + this.cutout + "}";
    }
}
