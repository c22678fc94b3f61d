/*
 * Turns raw index entries into a LaTeX theindex environment. buildIndex parses the input, groups
 * entries by key path in first-seen order, sorts the groups with SortUtils.KEY_ORDER, then writes
 * one line per new key level and a page list at each group's deepest level. wrapCommand formats
 * each page, and indexOfTopLevel finds a character outside any braces.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import de.calnovia.texslate.compile.IndexEntry;
import de.calnovia.texslate.compile.SortUtils;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

abstract public class IndexGenerator {
    /**
     * Captures the two brace groups after \indexentry: a greedy first group and a second group
     * with no braces inside.
     */
    public static final Regex indexEntryPattern = new Regex("\\\\indexentry\\s*\\{(.*)\\}\\s*\\{([^\\{\\}]*)\\}");

    public static String buildIndex(final String idx) {
        final List<IndexEntry> parsed = IndexEntry.parse(idx);
        // No parsed entries yields null rather than an empty environment.
        if (parsed.isEmpty()) {
            return null;
        }

        final var groups = new LinkedHashMap<List<String>, List<IndexEntry>>();

        for (final var indexEntry : parsed) {
            // Key lists compare by value, so entries sharing a key path, such as two under [fruit,
            // apple], land in one group.
            var list = groups.get(indexEntry.keys);

            if (list == null) {
                list = new ArrayList<IndexEntry>();
                groups.put(indexEntry.keys, list);
            }

            list.add(indexEntry);
        }

        final var sortedGroups = CollectionsKt.sortedWith(groups.entrySet(), SortUtils.KEY_ORDER);

        final var output = new StringBuilder("\\begin{theindex}\n");
        List<String> prevKeys = CollectionsKt.emptyList();
        Character previousInitial = null;

        for (final var item : sortedGroups) {
            Character initial;

            final var keys = item.getKey();
            final var groupEntries = item.getValue();
            // Every key path needs at least one key, since first throws on an empty list; an empty
            // first key gives a null initial.
            final var firstKey = CollectionsKt.first(keys);
            final var firstChar = !firstKey.isEmpty()
                    ? firstKey.charAt(0)
                    : null;

            if (firstChar != null) {
                initial = Character.toUpperCase(firstChar);
            } else {
                initial = null;
            }

            // A new initial letter starts a new group
            if (previousInitial != null && !Objects.equals(initial, previousInitial)) {
                output.append("\n  \\indexspace\n");
            }

            var keyIndex = 0;

            for (final var keyCount = keys.size(); keyIndex < keyCount; keyIndex++) {
                final var subKeys = keys.subList(0, keyIndex + 1);

                // Levels shared with the previous entry are not repeated
                if (keyIndex < prevKeys.size() && Objects.equals(prevKeys.subList(0, keyIndex + 1), subKeys)) {
                    continue;
                }

                final var firstEntry = CollectionsKt.first(groupEntries);
                final var args = firstEntry.args;

                // Display text comes from the first entry's args at this level when present,
                // otherwise from the key itself.
                final String text = (keyIndex >= 0 && keyIndex < args.size())
                        ? args.get(keyIndex)
                        : subKeys.get(keyIndex);

                // Level 0 prints \item, level 1 \subitem, and level 2 or deeper \subsubitem.
                output.append(keyIndex != 0 ? keyIndex != 1 ? "    \\subsubitem " : "  \\subitem " : "\\item ");
                output.append(text);

                // Only the deepest level of a key path carries pages.
                if (keyIndex == keys.size() - 1) {
                    final var entryTexts = new ArrayList<String>();
                    IndexEntry pendingRange = null;

                    for (final var entry : groupEntries) {
                        final var page = entry.text;
                        final var command = entry.command;

                        // A range end pairs with the open start: pages 3 and 7 give 3--7 with the
                        // end's command, or the start's if the end has none; equal pages collapse
                        // to one.
                        if (entry.isRangeStart) {
                            pendingRange = entry;
                        } else if (entry.isRangeEnd) {
                            if (pendingRange != null && !Objects.equals(pendingRange.text, page)) {
                                final var rangeText = pendingRange.text + "--" + page;
                                entryTexts.add(wrapCommand(rangeText, command != null ? command : pendingRange.command));
                            } else {
                                entryTexts.add(wrapCommand(page, command));
                            }

                            pendingRange = null;
                        } else {
                            entryTexts.add(wrapCommand(page, command));
                        }
                    }

                    // A range that was opened but never closed
                    if (pendingRange != null) {
                        // Such a range is listed as its start page alone.
                        entryTexts.add(wrapCommand(pendingRange.text, pendingRange.command));
                    }

                    // Duplicates drop, keeping first occurrence, before sorting.
                    final var unique = CollectionsKt.toList(new LinkedHashSet<String>(entryTexts));
                    final var sorted = CollectionsKt.sortedWith(unique, SortUtils.ENTRY_TEXT_ORDER);
                    // The list begins with a comma, giving lines such as \item apple, 3, 5.
                    final var pagesText = sorted.isEmpty()
                            ? ""
                            : ", ".concat(String.join(", ", sorted));

                    output.append(pagesText);
                }

                output.append('\n');
            }

            prevKeys = keys;
            previousInitial = initial;
        }

        output.append("\n\\end{theindex}\n");
        return output.toString();
    }

    public static String wrapCommand(final String text, final String command) {
        // A null or blank command leaves the text bare; command textbf with text 3 gives
        // \textbf{3}.
        return (command != null && !StringsKt.isBlank(command))
                ? "\\" + command + "{" + text + "}"
                : text;
    }

    public static int indexOfTopLevel(final String text, final char target) {
        var depth = 0;

        // Braces track nesting; the target counts only at depth zero, so ! in a{b!c}!d returns 6,
        // and -1 means absent.
        for (var index = 0; index < text.length(); index++) {
            final var c = text.charAt(index);

            // A backslash or a quote escapes the following character
            if (c == '\\' || c == '"') {
                index++;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == target && depth == 0) {
                return index;
            }
        }

        return -1;
    }

}
