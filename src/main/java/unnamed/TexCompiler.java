/*
 * Prepares TeX source for the native compiler behind RustBridge and turns its JSON reply and log
 * into a CompileResult with located diagnostics and localized warnings. compileDocument
 * substitutes unavailable fonts in the source and in build-directory files, rewrites drivers,
 * compiles through runTectonic, retries while the log names a missing font, then expands
 * missing-font and panic diagnostics. runTectonic parses the log by tracking which file each line
 * belongs to. clearStaleOutputs deletes job-directory outputs that no longer fit the document, and
 * refreshIndex uses the document.idx a compile left behind to recompile when the regenerated index
 * differs.
 */
package unnamed;

import android.content.Context;

import de.calnovia.texslate.R;
import de.calnovia.texslate.RustBridge;
import de.calnovia.texslate.compile.*;
import de.calnovia.texslate.ui.TeXslateAppKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class TexCompiler {
    /**
     * Lower-case fragments searched case-insensitively in a panic error text; any hit switches the
     * panic message to the offline variant, e.g. an error containing "DNS" matches "dns".
     */
    public static final List networkKeywords = CollectionsKt.listOf(new String[]{"bundle", "Paket-Bundle", "http", "url", "dns", "network", "connect", "tls", "resolve"});
    public static final Regex beginDocumentPattern = new Regex("\\\\begin\\s*\\{\\s*document\\s*\\}");
    public static final Regex endDocumentPattern = new Regex("\\\\end\\s*\\{\\s*document\\s*\\}");
    public static final Regex biblatexPattern = new Regex("\\\\usepackage\\s*(?:\\[([^\\]]*)\\])?\\s*\\{\\s*biblatex\\s*\\}");
    public static final Regex bibtexBackendPattern = new Regex("backend\\s*=\\s*bibtex");
    /**
     * Bibliography outputs named document.<ext>; clearStaleOutputs deletes all of them, plus
     * document-blx.bib, on every call regardless of the marker.
     */
    public static final List bibExtensions = CollectionsKt.listOf(new String[]{"bbl", "blg", "bcf", "run.xml"});
    /**
     * Auxiliary outputs named document.<ext>, deleted only when the document/preamble key differs
     * from the one stored in .lastdoc.
     */
    public static final List auxExtensions = CollectionsKt.listOf(new String[]{"aux", "toc", "out", "nav", "snm", "lof", "lot", "idx", "ilg", "ind"});

    /**
     * Deletion results are ignored, so files that are missing or cannot be deleted do not stop it.
     */
    public static final void clearStaleOutputs(File jobDir, String documentName, String tex) {
        String previousKey;
        Iterator it = bibExtensions.iterator();
        while (it.hasNext()) {
            new File(jobDir, "document." + ((String) it.next())).delete();
        }
        new File(jobDir, "document-blx.bib").delete();
        File markerFile = new File(jobDir, ".lastdoc");
        // The offset of the literal \begin{document} splits off the preamble; if it is absent, the
        // whole text counts as the preamble, so any edit anywhere changes the key and clears the
        // auxiliary files.
        int documentStart = StringsKt.indexOf(tex, "\\begin{document}", 0, false);
        // A null name maps to a fixed placeholder, so all unnamed drafts share one key prefix.
        if (documentName == null) {
            documentName = "(entwurf)";
        }
        String preamble = tex;
        if (documentStart != -1) {
            preamble = preamble.substring(0, documentStart);
        }
        // Auxiliary files are only kept while document and preamble stay the same.
        String currentKey = documentName + "|" + preamble.hashCode();
        // With no marker yet, previousKey stays null and never equals the non-null current key, so
        // the first run always clears auxiliary files. A read failure here is not caught and
        // reaches the caller.
        if (markerFile.exists()) {
            previousKey = FilesKt.readText(markerFile, StandardCharsets.UTF_8);
        } else {
            previousKey = null;
        }
        // Example: documentName "thesis" and a preamble hashing to 42 give "thesis|42"; an
        // unchanged preamble yields the same key and keeps the .aux, .toc and other files from the
        // last run.
        if (Objects.equals(previousKey, currentKey)) {
            return;
        }
        Iterator it2 = auxExtensions.iterator();
        while (it2.hasNext()) {
            new File(jobDir, "document." + ((String) it2.next())).delete();
        }
        // The marker is written only after the deletions; if writing fails the error is swallowed,
        // and the next call, finding an old or missing key, clears the auxiliary files again.
        try {
            FilesKt.writeText(markerFile, currentKey, StandardCharsets.UTF_8);
        } catch (Throwable th) {
        }
    }

    /**
     * Returns null only when a driver change has no warning mapping; otherwise a result carrying
     * the collected warnings. Build-directory sources may be rewritten on disk as a side effect,
     * while the fixed source text is only handed to the compiler.
     */
    public static final CompileResult compileDocument(Context context, String source, File jobDir, String jobName, boolean continueOnErrors) {
        ArrayList warnings = new ArrayList<>();
        // Substitution on the in-memory source comes first, and its swaps are listed before those
        // from files in the warning.
        Pair sourceFix = FontFixer.replaceUnavailableFonts(source);
        String tex = (String) sourceFix.getFirst();
        List sourceSwaps = (List) sourceFix.getSecond();
        LinkedHashMap fileSwaps = new LinkedHashMap<>();
        FileWalkDirection direction = FileWalkDirection.TOP_DOWN;
        // Included files in the build directory get the same font substitution.
        Iterator fileIterator = SequencesKt.filter(FilesKt.walk(jobDir, direction), FontFixer::isBuildSource).iterator();
        // Unreadable files are skipped; a file is rewritten only when replaceUnavailableFonts
        // reported at least one swap, and its swaps count only if that write succeeded.
        while (fileIterator.hasNext()) {
            File includedFile = (File) fileIterator.next();
            Object readResult;
            try {
                readResult = FilesKt.readText(includedFile, StandardCharsets.UTF_8);
            } catch (Throwable th) {
                readResult = new Result.Failure(th);
            }
            String content = (String) (readResult instanceof Result.Failure ? null : readResult);
            if (content == null) {
                continue;
            }
            Pair contentFix = FontFixer.replaceUnavailableFonts(content);
            String fixedContent = (String) contentFix.getFirst();
            List contentSwaps = (List) contentFix.getSecond();
            if (!contentSwaps.isEmpty()) {
                Object writeResult;
                try {
                    FilesKt.writeText(includedFile, fixedContent, StandardCharsets.UTF_8);
                    writeResult = Unit.INSTANCE;
                } catch (Throwable th) {
                    writeResult = new Result.Failure(th);
                }
                if (!(writeResult instanceof Result.Failure)) {
                    for (FontSwap swap : (List<FontSwap>) contentSwaps) {
                        // Keyed by the original font, so a font replaced in several files is
                        // reported once, keeping the position of its first occurrence and the
                        // target from the last file.
                        fileSwaps.put(swap.from, swap.to);
                    }
                }
            }
        }
        ArrayList collectedSwaps = new ArrayList<>(fileSwaps.size());
        for (Map.Entry entry : (Set<Map.Entry>) fileSwaps.entrySet()) {
            collectedSwaps.add(new FontSwap((String) entry.getKey(), (String) entry.getValue()));
        }
        // Swaps from the source are not deduplicated against those from files, so the same pair
        // may appear twice in the warning.
        List allSwaps = CollectionsKt.plus((Collection) sourceSwaps, (Iterable) collectedSwaps);
        if (!allSwaps.isEmpty()) {
            // The limit of -1 means joinToString never truncates, so every swap is listed.
            warnings.add(context.getString(R.string.tex_compiler_warn_fonts_replaced, CollectionsKt.joinToString(allSwaps, ", ", "", "", -1, "...", null)));
        }
        ArrayList changes = new ArrayList<>();
        // DriverReplacer records a change for each driver it rewrites; the option lists are then
        // normalized on the already rewritten text.
        String driverTex = DriverFixes.DRIVER_PATTERN.replace(tex, new DriverReplacer(changes));
        StringBuilder sb = new StringBuilder(driverTex.length());
        // The rebuilt text is assembled in sb from unchanged slices between matches; copied is the
        // index just after the last replaced option list.
        Iterator matchIterator = DriverFixes.OPTION_LIST_PATTERN.findAll(driverTex, 0).iterator();
        int copied = 0;
        while (matchIterator.hasNext()) {
            MatchGroup group = ((MatchResult) matchIterator.next()).getGroups().get(1);
            if (group != null) {
                String options = group.getValue();
                IntRange range = group.getRange();
                // Each comma-separated option is passed through switchDriver and rejoined with
                // plain commas; splitting keeps empty items and spaces, so "a, b" round-trips
                // unchanged unless switchDriver alters an item.
                String normalized = CollectionsKt.joinToString(StringsKt.split(options, new char[]{','}, false, 0), ",", "", "", -1, "...", DriverFixes::switchDriver);
                if (!normalized.equals(options)) {
                    changes.add(DriverChange.TREIBER_UMGESTELLT);
                    // Group ranges are inclusive, so the copy ends at range.first and resumes at
                    // range.last + 1; e.g. options at 10..14 copy text up to index 10, then set
                    // copied to 15.
                    sb.append(driverTex, copied, range.getFirst());
                    sb.append(normalized);
                    copied = range.getLast() + 1;
                }
            }
        }
        // copied becomes positive with the first replacement, so zero means no option list changed
        // and the text from driver replacement is kept as is.
        if (copied != 0) {
            driverTex = sb.append(driverTex, copied, driverTex.length()).toString();
        }
        Pair driverResult;
        if (changes.isEmpty()) {
            driverResult = null;
        } else {
            // The LinkedHashSet drops repeated changes in first-seen order, so each kind of driver
            // warning is added once.
            driverResult = new Pair(driverTex, CollectionsKt.toList(new LinkedHashSet<>(changes)));
        }
        if (driverResult != null) {
            tex = (String) driverResult.getFirst();
            Iterator changeIterator = ((List) driverResult.getSecond()).iterator();
            while (changeIterator.hasNext()) {
                // Each DriverChange constant needs a branch here; an unmapped constant makes the
                // whole compile return null.
                DriverChange change = (DriverChange) changeIterator.next();
                int messageId;
                if (change == DriverChange.KLEINGESCHRIEBEN) {
                    messageId = R.string.tex_compiler_warn_driver_lowercased;
                } else if (change == DriverChange.TREIBER_UMGESTELLT) {
                    messageId = R.string.tex_compiler_warn_driver_switched;
                } else {
                    return null;
                }
                warnings.add(context.getString(messageId));
            }
        }
        // First compile with the font- and driver-fixed text; the loop below recompiles only after
        // it has substituted a font.
        CompileResult result = runTectonic(tex, jobDir, jobName, continueOnErrors);
        int attempt = 0;
        List diagnostics;
        // Up to five retries, each replacing one missing font.
        while (true) {
            diagnostics = result.diagnostics;
            int nextAttempt = attempt + 1;
            if (attempt >= 5) {
                break;
            }
            // Finds the first diagnostic whose message matches MISSING_FONT; missingFont is null
            // when none does, which ends the retries.
            Iterator diagnosticIterator = diagnostics.iterator();
            String missingFont;
            do {
                if (!diagnosticIterator.hasNext()) {
                    missingFont = null;
                    break;
                }
                Diagnostic diagnostic = (Diagnostic) diagnosticIterator.next();
                MatchResult match = LogPatterns.MISSING_FONT.find(diagnostic.message, 0);
                if (match != null) {
                    missingFont = (String) match.getGroupValues().get(1);
                } else {
                    missingFont = null;
                }
            } while (missingFont == null);
            if (missingFont == null) {
                break;
            }
            // Replacing in the main text is tried first; only when it yields nothing are the
            // build-directory files searched.
            Pair fontFix = FontFixer.replaceFont(tex, missingFont);
            String replacement;
            if (fontFix != null) {
                tex = (String) fontFix.getFirst();
                replacement = (String) fontFix.getSecond();
            } else {
                // Every matching file is rewritten; replacement keeps the name from the last file
                // written successfully, and stays null if no file held the font or every write
                // failed.
                Iterator fileIterator2 = SequencesKt.filter(FilesKt.walk(jobDir, direction), FontFixer::isBuildSource).iterator();
                replacement = null;
                while (fileIterator2.hasNext()) {
                    File includedFile = (File) fileIterator2.next();
                    Object readResult;
                    try {
                        readResult = FilesKt.readText(includedFile, StandardCharsets.UTF_8);
                    } catch (Throwable th) {
                        readResult = new Result.Failure(th);
                    }
                    if (readResult instanceof Result.Failure) {
                        readResult = null;
                    }
                    String content = (String) readResult;
                    if (content == null) {
                        continue;
                    }
                    Pair contentFix = FontFixer.replaceFont(content, missingFont);
                    if (contentFix == null) {
                        continue;
                    }
                    String fixedContent = (String) contentFix.getFirst();
                    String contentReplacement = (String) contentFix.getSecond();
                    Object writeResult;
                    try {
                        FilesKt.writeText(includedFile, fixedContent, StandardCharsets.UTF_8);
                        writeResult = Unit.INSTANCE;
                    } catch (Throwable th) {
                        writeResult = new Result.Failure(th);
                    }
                    if (!(writeResult instanceof Result.Failure)) {
                        replacement = contentReplacement;
                    }
                }
                // Nothing could be substituted, so the loop stops and the last result keeps its
                // missing-font diagnostic.
                if (replacement == null) {
                    break;
                }
            }
            warnings.add(context.getString(R.string.tex_compiler_warn_font_substituted, missingFont, replacement));
            // Example: a log naming a missing font yields a swap, a warning and a recompile; if
            // the new log names another missing font, the next round handles it, giving at most
            // six compiles in total.
            result = runTectonic(tex, jobDir, jobName, continueOnErrors);
            attempt = nextAttempt;
        }
        // Missing-font diagnostics that survived the retries are rewritten into a longer message
        // with hints; all others are kept unchanged and in order.
        if (!diagnostics.isEmpty()) {
            ArrayList updatedDiagnostics = new ArrayList<>(diagnostics.size());
            Iterator diagnosticIterator = diagnostics.iterator();
            boolean changed = false;
            while (diagnosticIterator.hasNext()) {
                Diagnostic diagnostic = (Diagnostic) diagnosticIterator.next();
                MatchResult match = LogPatterns.MISSING_FONT.find(diagnostic.message, 0);
                String missingFont;
                if (match != null) {
                    missingFont = (String) match.getGroupValues().get(1);
                } else {
                    missingFont = null;
                }
                if (missingFont != null) {
                    List availableFonts = CollectionsKt.emptyList();
                    StringBuilder message = new StringBuilder();
                    message.append(context.getString(R.string.tex_compiler_err_missing_font, missingFont));
                    Object listResult;
                    try {
                        // Installed font file names are lower-cased with Locale.ROOT for the
                        // prefix test below; a null listing or any exception leaves installedNames
                        // null, and no package hint is added.
                        String[] names = FontLocator.getFontsDir(context).list();
                        if (names != null) {
                            ArrayList lowerNames = new ArrayList<>(names.length);
                            listResult = lowerNames;
                            for (String name : names) {
                                lowerNames.add(name.toLowerCase(Locale.ROOT));
                            }
                        } else {
                            listResult = null;
                        }
                    } catch (Throwable th) {
                        listResult = new Result.Failure(th);
                    }
                    if (listResult instanceof Result.Failure) {
                        listResult = null;
                    }
                    List installedNames = (List) listResult;
                    List packageNames;
                    if (installedNames == null) {
                        packageNames = availableFonts;
                    } else {
                        ArrayList matchingPackages = new ArrayList<>();
                        // FONT_PACKAGES holds pairs of a file-name prefix and a display name; a
                        // package counts as installed when any lower-cased file name starts with
                        // its prefix, so a prefix with capitals never matches.
                        for (Object fontPackage : FontLocator.FONT_PACKAGES) {
                            String prefix = (String) ((Pair) fontPackage).getFirst();
                            if (installedNames.isEmpty()) {
                                continue;
                            }
                            Iterator nameIterator = installedNames.iterator();
                            while (nameIterator.hasNext()) {
                                if (((String) nameIterator.next()).startsWith(prefix)) {
                                    matchingPackages.add(fontPackage);
                                    break;
                                }
                            }
                        }
                        ArrayList matchingNames = new ArrayList<>(matchingPackages.size());
                        packageNames = matchingNames;
                        for (Pair fontPackage : (ArrayList<Pair>) matchingPackages) {
                            matchingNames.add((String) fontPackage.getSecond());
                        }
                    }
                    // An empty list becomes null so that no hint sentence with an empty list is
                    // appended; the same is done for availableFonts below.
                    if (packageNames.isEmpty()) {
                        packageNames = null;
                    }
                    if (packageNames != null) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_font_packages, String.join(", ", packageNames)));
                    }
                    // The path hint is added whenever the app-specific external fonts directory is
                    // available, even if it holds no files.
                    File externalFilesDir = context.getExternalFilesDir("fonts");
                    if (externalFilesDir != null) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_font_hint_path, externalFilesDir.getAbsolutePath()));
                    }
                    File externalFilesDir2 = context.getExternalFilesDir("fonts");
                    String[] fileNames;
                    List fontFiles;
                    // Only .otf and .ttf files, matched case-insensitively, are listed in natural
                    // string order; e.g. B.TTF, a.otf and c.txt give B.TTF, a.otf because
                    // upper-case letters sort first.
                    if (externalFilesDir2 != null && (fileNames = externalFilesDir2.list()) != null) {
                        ArrayList matchingFiles = new ArrayList<>();
                        for (String fileName : fileNames) {
                            if (StringsKt.endsWith(fileName, ".otf", true) || StringsKt.endsWith(fileName, ".ttf", true)) {
                                matchingFiles.add(fileName);
                            }
                        }
                        fontFiles = CollectionsKt.sorted(matchingFiles);
                    } else {
                        fontFiles = null;
                    }
                    if (fontFiles != null) {
                        availableFonts = fontFiles;
                    }
                    if (availableFonts.isEmpty()) {
                        availableFonts = null;
                    }
                    if (availableFonts != null) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_err_missing_font_available, String.join(", ", availableFonts)));
                    }
                    // The shared-fonts note is appended independently of the other hints.
                    if (FontLocator.hasSharedFonts(context)) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_err_missing_font_available_shared));
                    }
                    // The rewritten diagnostic keeps the original line and file; changed ensures a
                    // copy of the result is made only when at least one message was replaced.
                    diagnostic = new Diagnostic(diagnostic.line, message.toString(), diagnostic.file);
                    changed = true;
                }
                updatedDiagnostics.add(diagnostic);
            }
            if (changed) {
                result = CompileResult.copy(result, null, updatedDiagnostics, null, 95);
            }
        }
        String error = result.error;
        String log = result.log;
        // A failed result whose error starts with "PANIC:" gets a single explanatory diagnostic in
        // place of the parsed ones; its error text is appended to the log after a newline, or
        // becomes the log when the log is blank.
        if (!result.ok && error.startsWith("PANIC:")) {
            int messageId = R.string.tex_compiler_err_panic;
            // Example: "PANIC: could not resolve host" contains "resolve", so the offline message
            // is chosen; a panic without any keyword keeps the generic panic message.
            for (String keyword : (List<String>) networkKeywords) {
                if (StringsKt.contains(error, keyword, true)) {
                    messageId = R.string.tex_compiler_err_panic_offline;
                    break;
                }
            }
            List panicDiagnostics = CollectionsKt.listOf(new Diagnostic(null, context.getString(messageId), null));
            result = CompileResult.copy(result, !StringsKt.isBlank(log) ? log + "\n" + error : error, panicDiagnostics, null, 87);
        }
        // Warnings are attached last, so they also reach results replaced above.
        return CompileResult.copy(result, null, null, warnings, 63);
    }

    /**
     * Any failure while building, reading, writing or recompiling returns the given result
     * unchanged, so the caller always gets a usable result.
     */
    public static final CompileResult refreshIndex(CompileResult compileResult, File jobDir, String tex, String jobName, boolean continueOnErrors) {
        Object indexResult;
        Object result;
        File idxFile = new File(jobDir, "document.idx");
        if (!idxFile.exists()) {
            return compileResult;
        }
        try {
            // IndexGenerator builds the index text from the .idx contents; an exception here or in
            // reading is turned into a failure and ends the refresh.
            indexResult = IndexGenerator.buildIndex(FilesKt.readText(idxFile, StandardCharsets.UTF_8));
        } catch (Throwable th) {
            indexResult = new Result.Failure(th);
        }
        String index = (String) (indexResult instanceof Result.Failure ? null : indexResult);
        if (index == null) {
            return compileResult;
        }
        File indFile = new File(jobDir, "document.ind");
        if (indFile.exists()) {
            try {
                result = FilesKt.readText(indFile, StandardCharsets.UTF_8);
            } catch (Throwable th) {
                result = new Result.Failure(th);
            }
            // An existing .ind identical to the new index means no rerun is needed; an unreadable
            // .ind counts as different.
            if (Objects.equals(result instanceof Result.Failure ? null : result, index)) {
                return compileResult;
            }
        }
        // Write and recompile share one try, so a failed write also skips the rerun and returns
        // the earlier result; exceptions from the rerun itself are caught here too.
        try {
            FilesKt.writeText(indFile, index, StandardCharsets.UTF_8);
            result = runTectonic(tex, jobDir, jobName, continueOnErrors);
        } catch (Throwable th2) {
            result = new Result.Failure(th2);
        }
        CompileResult rerun = (CompileResult) (result instanceof Result.Failure ? null : result);
        if (rerun == null) {
            return compileResult;
        }
        // Keep the earlier successful result if the rerun with the index fails.
        if (compileResult.ok && !rerun.ok) {
            // Removing the .ind keeps the failing index out of the next compile, and the next
            // refresh writes it again and retries; a failed delete is ignored.
            try {
                indFile.delete();
            } catch (Throwable th3) {
            }
            return compileResult;
        }
        // Otherwise the rerun wins, including when both compiles failed.
        return rerun;
    }

    /**
     * Performs one native compile in jobDir and parses its JSON reply; any exception, including
     * malformed JSON, is rethrown unchanged.
     */
    public static CompileResult runTectonic(String tex, File jobDir, String jobName, boolean continueOnErrors) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // The third argument is local wall-clock seconds: epoch milliseconds plus the default
            // zone's offset at that instant, divided by 1000; e.g. at UTC+2, 7,200,000 ms are
            // added, i.e. 7200 seconds.
            String reply = RustBridge.INSTANCE.tectonicCompileToFile(tex, jobDir.getAbsolutePath(),
                    (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 1000L, jobName, continueOnErrors);
            // Missing log and error fields default to empty strings, so a missing log skips
            // parsing.
            JSONObject json = new JSONObject(reply);
            String log = json.optString("log", "");
            String error = json.optString("error", "");
            List empty = CollectionsKt.emptyList();
            List diagnostics;
            if (StringsKt.isBlank(log)) {
                diagnostics = empty;
            } else {
                List lines = StringsKt.lines(log);
                ArrayList parsed = new ArrayList<>();
                diagnostics = parsed;
                // Files opened with "(" and closed with ")" in the log, innermost last.
                ArrayDeque openFiles = new ArrayDeque();
                // i advances by one per line in every branch; a '!' message may read the next line
                // but does not consume it.
                int i = 0;
                while (i < lines.size()) {
                    String line = (String) lines.get(i);
                    int pos = 0;
                    // Parentheses on the line update the open-file stack before the line is
                    // matched, so an error on the same line as a '(' is attributed to the file it
                    // just opened.
                    while (pos < line.length()) {
                        char c = line.charAt(pos);
                        if (c != '(') {
                            if (c == ')' && !openFiles.isEmpty()) {
                                openFiles.removeLast();
                            }
                            pos++;
                            continue;
                        }
                        pos++;
                        int end;
                        // The file token runs until whitespace or another parenthesis.
                        for (end = pos; end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t'
                                && line.charAt(end) != '(' && line.charAt(end) != ')'; end++) {}
                        String fileName = line.substring(pos, end);
                        // A token is taken as a file name only if it is non-empty, has no '=', and
                        // either contains '/' or ends in a dot and 1 to 4 word characters.
                        // Example: "(./ch1.tex" pushes "./ch1.tex", while "(see" and "(a=b" push
                        // null.
                        if (fileName.length() > 0 && !StringsKt.contains(fileName, '=', false)) {
                            if (!StringsKt.contains(fileName, '/', false)) {
                                Pattern pattern = Pattern.compile("\\.\\w{1,4}$");
                                if (!pattern.matcher(fileName).find()) {
                                    fileName = null;
                                }
                            }
                        } else {
                            fileName = null;
                        }
                        // Null entries are pushed too, so each ')' still pops the matching '(' and
                        // the stack stays balanced.
                        openFiles.addLast(fileName);
                        pos = end;
                    }
                    // Walks from the end to the nearest non-null entry, so parentheses that did
                    // not open a file never hide the enclosing file.
                    ListIterator it = openFiles.listIterator(openFiles.size());
                    Object innermost;
                    do {
                        if (!it.hasPrevious()) {
                            innermost = null;
                            break;
                        }
                        innermost = it.previous();
                    } while (innermost == null);
                    String texFile = (String) innermost;
                    // Lines in file:line:message form are matched first; they take file and line
                    // from the match, not from the stack.
                    MatchResult match = LogPatterns.FILE_LINE_ERROR.find(StringsKt.trim(line).toString(), 0);
                    String fallbackMessage = "TeX error";
                    if (match != null) {
                        String matchedFile = (String) match.getGroupValues().get(1);
                        Integer lineNumber = StringsKt.toIntOrNull((String) match.getGroupValues().get(2));
                        String message = StringsKt.trim((CharSequence) match.getGroupValues().get(3)).toString();
                        // An empty message gets a generic fallback, German when isLanguage reports
                        // "de".
                        if (message.length() == 0) {
                            if (TeXslateAppKt.isLanguage("de")) {
                                fallbackMessage = "TeX-Fehler";
                            }
                            message = fallbackMessage;
                        }
                        parsed.add(new Diagnostic(lineNumber, MessageTranslator.translate(message), matchedFile));
                        i++;
                    } else {
                        // A line starting with '!' is a TeX error; other lines produce no
                        // diagnostic.
                        if (line.startsWith("!")) {
                            String message = StringsKt.trim(StringsKt.removePrefix((String) lines.get(i), "!")).toString();
                            // A message ending in ':' continues on the next log line, with a
                            // leading parenthesized group dropped before joining. Example: "!
                            // Foo:" followed by "(bar) baz" gives "Foo: baz".
                            if (StringsKt.endsWith(message, ":", false)) {
                                int nextIndex = i + 1;
                                if (nextIndex < lines.size()) {
                                    Pattern groupPrefix = Pattern.compile("^\\s*\\([^)]*\\)\\s*");
                                    String continuation = StringsKt.trim(groupPrefix.matcher((CharSequence) lines.get(nextIndex)).replaceFirst("")).toString();
                                    if (continuation.length() != 0) {
                                        message = message + " " + continuation;
                                    }
                                }
                            }
                            if (message.length() == 0) {
                                if (TeXslateAppKt.isLanguage("de")) {
                                    fallbackMessage = "TeX-Fehler";
                                }
                            } else {
                                fallbackMessage = message;
                            }
                            // Only the displayed text is translated; the font and line patterns
                            // below still search the untranslated message.
                            String translated = MessageTranslator.translate(fallbackMessage);
                            MatchResult fontMatch = LogPatterns.MISSING_FONT.find(message, 0);
                            Integer lineNumber;
                            // The source line is found in three stages, each used only when the
                            // previous one found none: the missing font in the source, a line
                            // number inside the message, then an l.<n> marker in the log.
                            lookup: {
                                if (fontMatch != null) {
                                    // Source lines are numbered from 1 and normalized before
                                    // searching. First choice is the first line containing the
                                    // font name that also matches FONT_DECLARATION; failing that,
                                    // the first line containing the name in braces. With null tex
                                    // no lookup happens.
                                    String fontName = (String) fontMatch.getGroupValues().get(1);
                                    if (tex != null) {
                                        Iterator sourceLines = StringsKt.lineSequence(tex).iterator();
                                        int index = 0;
                                        while (sourceLines.hasNext()) {
                                            Object next = sourceLines.next();
                                            int sourceLineNumber = index + 1;
                                            // Guards the int counter against wrapping past its
                                            // maximum into negative values.
                                            if (index < 0) {
                                                CollectionsKt.throwIndexOverflow();
                                                throw null;
                                            }
                                            String sourceLine = TextUtils.normalizeLine((String) next);
                                            if (StringsKt.contains(sourceLine, fontName, false)) {
                                                Regex declarationPattern = LogPatterns.FONT_DECLARATION;
                                                if (declarationPattern.toPattern().matcher(sourceLine).find()) {
                                                    lineNumber = sourceLineNumber;
                                                    break lookup;
                                                }
                                            }
                                            index = sourceLineNumber;
                                        }
                                        Iterator sourceLines2 = StringsKt.lineSequence(tex).iterator();
                                        int index2 = 0;
                                        while (sourceLines2.hasNext()) {
                                            Object next2 = sourceLines2.next();
                                            int sourceLineNumber2 = index2 + 1;
                                            if (index2 < 0) {
                                                CollectionsKt.throwIndexOverflow();
                                                throw null;
                                            }
                                            if (StringsKt.contains(TextUtils.normalizeLine((String) next2), "{" + fontName + "}", false)) {
                                                lineNumber = sourceLineNumber2;
                                                break lookup;
                                            }
                                            index2 = sourceLineNumber2;
                                        }
                                    }
                                }
                                lineNumber = null;
                            }
                            if (lineNumber == null) {
                                MatchResult lineMatch = LogPatterns.LINE_IN_MESSAGE.find(message, 0);
                                if (lineMatch != null) {
                                    String lineText = (String) lineMatch.getGroupValues().get(1);
                                    if (lineText != null) {
                                        lineNumber = StringsKt.toIntOrNull(lineText);
                                    } else {
                                        lineNumber = null;
                                    }
                                } else {
                                    lineNumber = null;
                                }
                            }
                            if (lineNumber == null) {
                                // Look for an "l.<n>" marker in the following log lines.
                                int limit = Math.min(lines.size(), i + 12);
                                int j = i + 1;
                                while (true) {
                                    if (j >= limit) {
                                        lineNumber = null;
                                        break;
                                    }
                                    MatchResult markerMatch = LogPatterns.LINE_MARKER.find(StringsKt.trimStart((CharSequence) lines.get(j)).toString(), 0);
                                    if (markerMatch != null) {
                                        lineNumber = StringsKt.toIntOrNull((String) markerMatch.getGroupValues().get(1));
                                        break;
                                    }
                                    j++;
                                }
                            }
                            // Unlike file:line:message lines, these take their file from the
                            // innermost open file, which may be null.
                            parsed.add(new Diagnostic(lineNumber, translated, texFile));
                        }
                        i++;
                    }
                }
            }
            // When the log yields no diagnostic, a non-empty error becomes a single diagnostic
            // with no line or file, so a failure is not left without a message.
            if (diagnostics.isEmpty()) {
                if (error.length() > 0) {
                    diagnostics = CollectionsKt.listOf(new Diagnostic(null, StringsKt.trim(error).toString(), null));
                } else {
                    diagnostics = empty;
                }
            }
            // A missing ok field counts as failure; missing paths become empty strings.
            return new CompileResult(json.optBoolean("ok", false), Objects.requireNonNull(json.optString("pdfPath", "")),
                    Objects.requireNonNull(json.optString("synctexPath", "")), log, Objects.requireNonNull(error), diagnostics,
                    empty);
        } catch (Throwable undeclared$) {
            // rethrow$ throws the original throwable, checked or not, without wrapping it; the
            // throw keyword here only lets this branch end the method.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Throws any throwable without declaring it: the cast to T is erased at run time, so the
     * original object is thrown as is. It never returns; the RuntimeException return type only
     * lets callers write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
