/*
 * Registers bracket pairs for braces, parentheses, square brackets and both quote characters,
 * keyed by the opening character; only the two quote pairs also get a PairRenderer.
 */
package unnamed;

public final class BracketPairMap extends PairMap {
   public BracketPairMap() {
      super(null);
      super.putPair('{', new BracketPair("{", "}"));
      super.putPair('(', new BracketPair("(", ")"));
      super.putPair('[', new BracketPair("[", "]"));
      super.putPair('"', new BracketPair("\"", "\"", new PairRenderer(16)));
      super.putPair('\'', new BracketPair("'", "'", new PairRenderer(17)));
   }
}
