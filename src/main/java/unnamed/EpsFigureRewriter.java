/*
 * Rewrites LaTeX source so that every \includegraphics naming an EPS or PS figure becomes
 * \TeXslateEpsPlaceholder{name}, and it reports the names of those figures. A first regex pass
 * collects the qualifying names, and a second pass over the same matches applies the same test
 * again and splices in the placeholders. A name without an extension qualifies only if the job
 * files contain name.eps and none of the alternative formats. The macro definition is inserted
 * just before \begin{document}. When no figure qualifies, the content comes back unchanged with an
 * empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Replaces includegraphics references to EPS/PS figures with a placeholder box and collects the
 * referenced EPS files.
 */
public abstract class EpsFigureRewriter {
    /**
     * The optional star and any number of [...] option groups are skipped. Group 1 holds the brace
     * contents, which cannot contain braces, so an argument such as {\dir{x}} does not match.
     */
    public static final Regex includeGraphicsPattern = new Regex(
            "\\\\includegraphics\\s*\\*?\\s*(?:\\[[^\\]]*\\])*\\s*\\{([^\\{\\}]*)\\}");

    public static final Regex beginDocumentPattern = new Regex(
            "\\\\begin\\s*\\{\\s*document\\s*\\}");

    /** Other formats of a figure; a name without extension is taken as EPS only without them. */
    public static final List alternativeSuffixes = CollectionsKt.listOf(new String[]{".pdf", ".png", ".jpg", ".jpeg"});

    /** The rewritten text (null when it has no \\begin{document}) and the EPS figures found. */
    public static final class RewriteResult {
        public final String source;
        public final List<String> missing;

        RewriteResult(String source, List<String> missing) {
            this.source = source;
            this.missing = missing;
        }
    }

    public static RewriteResult prepareEpsFigures(String content, String placeholderText,
                                                  List jobFiles) {
        // File names are lowercased so that lookups ignore case; a job file "Fig.EPS" satisfies
        // \includegraphics{fig}.
        List jobFilesLower = new ArrayList<>(
                jobFiles.size());
        for (Object item : jobFiles) {
            jobFilesLower.add(((String) item).toLowerCase(Locale.ROOT));
        }
        Set knownFiles = CollectionsKt.toSet(jobFilesLower);

        // The LinkedHashSet keeps first-seen order and drops exact duplicates. Case is kept, so
        // "A.eps" and "a.eps" are both stored.
        Set figures = new LinkedHashSet();
        Iterator iterator = includeGraphicsPattern.findAll(content, 0).iterator();

        while (iterator.hasNext()) {
            MatchResult match = (MatchResult) iterator.next();
            String raw = StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString();
            // Empty or whitespace-only braces name no figure.
            if (raw.length() == 0) {
                continue;
            }
            String lower = raw.toLowerCase(Locale.ROOT);
            // The extension check runs on the lowercased name, so ".EPS" counts. Only the text
            // after the last '/' is checked for a dot, so "v1.2/plot" still counts as having no
            // extension.
            if (lower.endsWith(".eps") || lower.endsWith(".ps")) {
                figures.add(raw);
            } else if (!StringsKt.contains(StringsKt.substringAfterLast(raw, '/', raw), '.', false)
                    && knownFiles.contains(lower + ".eps")) {
                // A name without extension counts only if no alternative format of it exists.
                boolean hasOther = false;

                for (Object ext : alternativeSuffixes) {
                    if (knownFiles.contains(lower + ext)) {
                        hasOther = true;
                        break;
                    }
                }

                if (!hasOther) {
                    // The suffix is always a lowercase ".eps" added to the name as written, even
                    // when the job file's case differs.
                    figures.add(raw + ".eps");
                }
            }
        }

        List found = CollectionsKt.toList(figures);
        if (found.isEmpty()) {
            return new RewriteResult(content, CollectionsKt.emptyList());
        }

        StringBuilder stringBuilder = new StringBuilder(content.length() + 256);
        int searchStart = 0;
        boolean somethingRewritten = false;
        Iterator iterator2 = includeGraphicsPattern.findAll(content, 0).iterator();

        while (iterator2.hasNext()) {
            MatchResult match = (MatchResult) iterator2.next();
            String raw = StringsKt.trim((CharSequence) match.getGroupValues().get(1))
                    .toString();
            String lower = raw.toLowerCase(Locale.ROOT);
            // This is the first pass's test inverted, so a match is rewritten exactly when the
            // first pass would have collected it.
            if (!lower.endsWith(".eps") && !lower.endsWith(".ps")
                    && (StringsKt.contains(StringsKt.substringAfterLast(lower, '/', lower), '.', false)
                    || !knownFiles.contains(lower + ".eps")
                    || CollectionsKt.any(alternativeSuffixes, ext -> knownFiles.contains(lower + ext)))) {
                continue;
            }

            // Extensionless names get ".eps" here so that the placeholder shows the same name that
            // was stored in the found list.
            if (!StringsKt.contains(StringsKt.substringAfterLast(raw, '/', raw), '.', false)) {
                raw = raw + ".eps";
            }

            // Copies the text between the end of the previous match and the start of this one. The
            // range end is inclusive, which is why the next start is that end plus 1.
            stringBuilder.append(content, searchStart, match.getRange().getFirst());
            somethingRewritten = true;
            stringBuilder.append("\\TeXslateEpsPlaceholder{" + raw + "}");
            searchStart = match.getRange().getLast() + 1;
        }

        if (!somethingRewritten) {
            return new RewriteResult(content, CollectionsKt.emptyList());
        }

        stringBuilder.append(content, searchStart, content.length());
        String rewritten = stringBuilder.toString();
        // Only the first \begin{document} is used. \providecommand leaves any existing definition
        // of the macro in place.
        MatchResult docMatch = beginDocumentPattern.find(rewritten, 0);
        String rewrittenWithPreamble;
        if (docMatch == null) {
            rewrittenWithPreamble = null;
        } else {
            // placeholderText goes into the TeX source as given. The #1 argument is detokenized,
            // so characters such as '_' in file names print literally.
            String macro = "\\providecommand{\\TeXslateEpsPlaceholder}[1]{"
                    + "\\fbox{\\parbox{0.8\\linewidth}{\\centering\\vspace{1em}"
                    + "\\textbf{" + placeholderText + "}\\\\"
                    + "\\texttt{\\detokenize{#1}}\\vspace{1em}}}}";
            rewrittenWithPreamble = rewritten.substring(0,
                    docMatch.getRange().getFirst()) + macro
                    + rewritten.substring(docMatch.getRange().getFirst());
        }
        // When the text has no \begin{document}, the source is null but the figure list is still
        // returned.
        return rewrittenWithPreamble != null
                ? new RewriteResult(rewrittenWithPreamble, found)
                : new RewriteResult(null, found);
    }
}
