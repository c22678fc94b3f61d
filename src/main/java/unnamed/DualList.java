/*
 * Pairs two ObjectLists, both created empty with each instance.
 */
package unnamed;

public final class DualList {
    public final ObjectList primary = new ObjectList();
    public final ObjectList secondary = new ObjectList();
}
