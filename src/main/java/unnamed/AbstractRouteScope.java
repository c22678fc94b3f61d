/*
 * Declares an abstract subclass of hn0 that adds no members of its own.
 */
package unnamed;

public abstract class AbstractRouteScope extends hn0 {}
