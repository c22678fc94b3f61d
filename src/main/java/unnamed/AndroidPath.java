/*
 * Wraps an android.graphics.Path and adds helpers to append another path, add a rounded rectangle,
 * measure bounds and run boolean path operations. The fields bounds and cornerRadii are scratch
 * buffers that are created on first use and then reused, so each call to addRoundRect or getBounds
 * overwrites what the last one left there. All results are written into the wrapped path.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class AndroidPath {

    public final Path path;

    /**
     * Shared scratch rectangle. addRoundRect and getBounds both create it if it is null and
     * overwrite it on each call.
     */
    public RectF bounds;

    /**
     * Eight floats, an x and a y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left, which is the layout Path.addRoundRect reads.
     */
    public float[] cornerRadii;

    public Matrix matrix;

    public AndroidPath(Path path) {
        this.path = path;
    }

    public static void addPath(AndroidPath androidPath, AndroidPath other) {
        Path path = androidPath.path;
        // The parameter already has type AndroidPath, so this test fails only for null, and a null
        // argument then throws UnsupportedOperationException instead of a NullPointerException.
        if (!(other instanceof AndroidPath)) {
            throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
        }
        // The bit pattern 0 is 0.0f, so the other path's contours are appended without any offset.
        path.addPath(other.path, Float.intBitsToFloat(0), Float.intBitsToFloat(0));
    }

    public static void addRoundRect(AndroidPath AndroidPath, RoundRect roundRect) {
        if (AndroidPath.bounds == null) {
            AndroidPath.bounds = new RectF();
        }
        RectF rectF = AndroidPath.bounds;
        rectF.set(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom);
        if (AndroidPath.cornerRadii == null) {
            AndroidPath.cornerRadii = new float[8];
        }
        float[] fArr = AndroidPath.cornerRadii;
        // Each corner is a long that packs two floats, with the x radius in the high 32 bits and
        // the y radius in the low 32 bits. For example, 0x40000000_3F800000 gives x 2.0 and y 1.0.
        long j = roundRect.topLeft;
        fArr[0] = Float.intBitsToFloat((int) (j >> 32));
        fArr[1] = Float.intBitsToFloat((int) (j & 4294967295L));
        long j2 = roundRect.topRight;
        fArr[2] = Float.intBitsToFloat((int) (j2 >> 32));
        fArr[3] = Float.intBitsToFloat((int) (j2 & 4294967295L));
        long j3 = roundRect.bottomRight;
        fArr[4] = Float.intBitsToFloat((int) (j3 >> 32));
        fArr[5] = Float.intBitsToFloat((int) (j3 & 4294967295L));
        long j4 = roundRect.bottomLeft;
        fArr[6] = Float.intBitsToFloat((int) (j4 >> 32));
        fArr[7] = Float.intBitsToFloat((int) (j4 & 4294967295L));
        Path path = AndroidPath.path;
        RectF rectF2 = AndroidPath.bounds;
        float[] fArr2 = AndroidPath.cornerRadii;
        path.addRoundRect(rectF2, fArr2, Path.Direction.CCW);
    }

    public final Rect2 getBounds() {
        if (bounds == null) {
            bounds = new RectF();
        }
        RectF rect = bounds;
        // With exact set to true the bounds follow the curves themselves rather than the control
        // points. The values are copied into a new Rect2, so the result does not share the scratch
        // RectF.
        path.computeBounds(rect, true);
        return new Rect2(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Operation codes map to Path.Op as follows: 0 is difference, 1 is intersect, 2 is union and 4
     * is reverse difference. Any other code, 3 included, means XOR. The result replaces this path,
     * and the method returns whatever Path.op returns.
     */
    public final boolean combine(AndroidPath p1, AndroidPath p2, int operation) {
        Path.Op op;
        if (operation == 0) {
            op = Path.Op.DIFFERENCE;
        } else if (operation == 1) {
            op = Path.Op.INTERSECT;
        } else if (operation == 4) {
            op = Path.Op.REVERSE_DIFFERENCE;
        } else if (operation == 2) {
            op = Path.Op.UNION;
        } else {
            op = Path.Op.XOR;
        }
        if (!(p1 instanceof AndroidPath)) {
            throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
        }
        Path path1 = p1.path;
        if (!(p2 instanceof AndroidPath)) {
            throw new UnsupportedOperationException("Unable to obtain android.graphics.Path");
        }
        Path path2 = p2.path;
        return path.op(path1, path2, op);
    }

    public void reset() {
        path.reset();
    }
}
