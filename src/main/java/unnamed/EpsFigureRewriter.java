package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Replaces includegraphics references to EPS/PS figures with a placeholder box and collects the
 * referenced EPS files.
 */
public abstract class EpsFigureRewriter {
    public static final RegexPattern includeGraphicsPattern = new RegexPattern(
            "\\\\includegraphics\\s*\\*?\\s*(?:\\[[^\\]]*\\])*\\s*\\{([^\\{\\}]*)\\}");

    public static final RegexPattern beginDocumentPattern = new RegexPattern(
            "\\\\begin\\s*\\{\\s*document\\s*\\}");

    /**
     * Returns the input unchanged with an empty list when no EPS figure is found or nothing gets
     * rewritten. Otherwise it returns the list of figure names with the rewritten text. That text
     * is null when there is no \begin{document} to place the placeholder macro before.
     */
    public static RewriteResult prepareEpsFigures(String content, String replacementText,
                                                  List knownEpsExtensions) {
        RegexPattern pattern = EpsConfig.defaultPattern;
        // Known names are lowercased so lookups ignore case, e.g. "Fig1.EPS" matches a reference
        // to "fig1".
        List knownEpsExtensionsLower = new ArrayList<>(
                CollectionSizes.collectionSizeOrDefault(knownEpsExtensions));
        for (Object item : knownEpsExtensions) {
            knownEpsExtensionsLower.add(((String) item).toLowerCase(Locale.ROOT));
        }
        Set knownEpsExtensionsSet = CollectionsKt.toSet(knownEpsExtensionsLower);

        // Insertion order is kept and repeated references collapse, so a figure included twice is
        // listed once.
        Set graphics = new LinkedHashSet();
        MatchSequenceIterator iterator = new MatchSequenceIterator(
                RegexPattern.findAll(EpsConfig.defaultPattern, content));

        while (iterator.hasNext()) {
            MatchResult matchResult = (MatchResult) iterator.next();
            String raw = TextUtils.trim((String) ((MatchGroups) matchResult.groups()).get(2)).toString();
            if (raw.length() == 0) {
                continue;
            }
            String lower = raw.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".eps") || lower.endsWith(".ps")) {
                graphics.add(raw);
            } else if (!TextUtils.containsChar(raw, '.')
                    && knownEpsExtensionsSet.contains(lower + ".eps")) {
                // A name without extension counts only if no alternative format of it exists.
                boolean hasOther = false;

                for (Object ext : EpsConfig.alternativeSuffixes) {
                    if (knownEpsExtensionsSet.contains(lower + (String) ext)) {
                        hasOther = true;
                        break;
                    }
                }

                if (!hasOther) {
                    // The extension is appended so listed names match real files, e.g. "plot"
                    // becomes "plot.eps".
                    graphics.add(raw + ".eps");
                }
            }
        }

        List list = CollectionsKt.toList(graphics);
        if (list.isEmpty()) {
            return new RewriteResult(content, EmptyList.INSTANCE);
        }

        List knownEpsExtensionsLower2 = new ArrayList<>(
                CollectionSizes.collectionSizeOrDefault(knownEpsExtensions));
        for (Object item : knownEpsExtensions) {
            knownEpsExtensionsLower2.add(((String) item).toLowerCase(Locale.ROOT));
        }
        Set knownEpsExtensionsSet2 = CollectionsKt.toSet(knownEpsExtensionsLower2);

        StringBuilder stringBuilder = new StringBuilder(content.length() + 256);
        int searchStart = 0;
        boolean somethingRewritten = false;
        MatchSequenceIterator iterator2 = new MatchSequenceIterator(
                RegexPattern.findAll(EpsFigureRewriter.includeGraphicsPattern, content));

        while (iterator2.hasNext()) {
            MatchResult matchResult2 = (MatchResult) iterator2.next();
            String raw = TextUtils.trim((String) ((MatchGroups) matchResult2.groups()).get(1))
                    .toString();
            String lower = raw.toLowerCase(Locale.ROOT);
            if (!lower.endsWith(".eps") && !lower.endsWith(".ps")
                    && (TextUtils.containsChar(TextUtils.lastSegment(lower), '.')
                    || !knownEpsExtensionsSet2.contains(lower + ".eps"))) {
                continue;
            }

            // Only the last path segment is checked, so "figs.v2/plot" still gets ".eps" while
            // "figs/plot.ps" stays as is.
            if (!TextUtils.containsChar(TextUtils.lastSegment(raw), '.')) {
                raw = raw + ".eps";
            }

            // Copies the text between the previous match and this one; the range end is inclusive,
            // hence the +1 below.
            stringBuilder.append(content, searchStart, matchResult2.getRange().first);
            somethingRewritten = true;
            stringBuilder.append("\\TeXslateEpsPlaceholder{" + raw + "}");
            searchStart = matchResult2.getRange().last + 1;
        }

        if (!somethingRewritten) {
            return new RewriteResult(content, EmptyList.INSTANCE);
        }

        // Appends the text after the last rewritten match.
        stringBuilder.append(content, searchStart, content.length());
        String rewritten = stringBuilder.toString();
        MatchResult docMatch = RegexPattern.find(
                EpsFigureRewriter.beginDocumentPattern, rewritten);
        String rewrittenWithPreamble;
        if (docMatch == null) {
            rewrittenWithPreamble = null;
        } else {
            // \providecommand leaves an existing definition of the macro in place. \detokenize
            // prints the file name as-is, so characters like underscores in it do not break the
            // box.
            String macro = "\\providecommand{\\TeXslateEpsPlaceholder}[1]{"
                    + "\\fbox{\\parbox{0.8\\linewidth}{\\centering\\vspace{1em}"
                    + "\\textbf{" + replacementText + "}\\\\"
                    + "\\texttt{\\detokenize{#1}}\\vspace{1em}}}}";
            // The macro goes right before the first \begin{document}, so it lands in the preamble
            // ahead of any placeholder use.
            rewrittenWithPreamble = rewritten.substring(0,
                    docMatch.getRange().first) + macro
                    + rewritten.substring(docMatch.getRange().first);
        }
        return rewrittenWithPreamble != null
                ? new RewriteResult(rewrittenWithPreamble, list)
                : new RewriteResult(null, list);
    }
}
