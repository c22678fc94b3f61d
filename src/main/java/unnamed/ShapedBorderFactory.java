/*
 * Stores a border width and shape and returns a new ShapedBorder built from them on every
 * createBorder call, ignoring the scope.
 */
package unnamed;

public final class ShapedBorderFactory implements BorderFactory {

    public final int width;
    public final BorderShape shape;

    public ShapedBorderFactory(int width, BorderShape shape) {
        this.width = width;
        this.shape = shape;
    }

    @Override
    public Border createBorder(LayoutScope layoutScope) {
        return new ShapedBorder(width, shape);
    }

    // Uses the default shape when bit 4 of the defaults mask is set.
    public ShapedBorderFactory(int width, BorderShape shape, int defaults) {
        // The mask is tested with the value 4. With defaults 5 the given shape is replaced by
        // BorderShapes.DEFAULT, while with defaults 3 the given shape is kept.
        this(width, (defaults & 4) != 0 ? BorderShapes.DEFAULT : shape);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ShapedBorderFactory) {
            ShapedBorderFactory ShapedBorderFactory = (ShapedBorderFactory) other;
            return ShapedBorderFactory.width == width && ObjectsKt.areEqual(ShapedBorderFactory.shape, shape);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is (shape hash + width·31)·31. It uses the same two fields as equals, so equal
        // factories get equal hashes.
        return (shape.hashCode() + (width * 31)) * 31;
    }
}
