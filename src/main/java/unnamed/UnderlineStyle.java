/*
 * Four underline variants: none, single line, double line and wavy line.
 */
package unnamed;

public enum UnderlineStyle {
    NONE,
    LINE,
    DOUBLE_LINE,
    WAVY_LINE;
}
