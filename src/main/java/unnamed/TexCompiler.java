package unnamed;

import android.content.Context;

import de.calnovia.texslate.R;
import de.calnovia.texslate.RustBridge;

import java.io.File;
import java.util.ArrayList;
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

import org.json.JSONObject;

/**
 * Compiles LaTeX through the native bridge: fixes fonts and driver options first, then turns the
 * log into diagnostics and the warnings into localized strings.
 */
public final class TexCompiler {
    /**
     * If a "PANIC:" error contains any of these words, ignoring case, the offline message is used;
     * otherwise the other panic message is used.
     */
    public static final List networkKeywords = CollectionHelpers.listOf(new String[]{"bundle", "Paket-Bundle", "http", "url", "dns", "network", "connect", "tls", "resolve"});
    public static final RegexPattern beginDocumentPattern = new RegexPattern("\\\\begin\\s*\\{\\s*document\\s*\\}");
    public static final RegexPattern endDocumentPattern = new RegexPattern("\\\\end\\s*\\{\\s*document\\s*\\}");
    /**
     * Group 1 captures the optional bracketed option list before the package name.
     */
    public static final RegexPattern biblatexPattern = new RegexPattern("\\\\usepackage\\s*(?:\\[([^\\]]*)\\])?\\s*\\{\\s*biblatex\\s*\\}");
    public static final RegexPattern bibtexBackendPattern = new RegexPattern("backend\\s*=\\s*bibtex");
    /**
     * These bibliography outputs are deleted on every call to clearStaleOutputs, whatever the
     * marker says.
     */
    public static final List bibExtensions = CollectionHelpers.listOf(new String[]{"bbl", "blg", "bcf", "run.xml"});
    /**
     * These outputs survive only while the ".lastdoc" key is unchanged.
     */
    public static final List auxExtensions = CollectionHelpers.listOf(new String[]{"aux", "toc", "out", "nav", "snm", "lof", "lot", "idx", "ilg", "ind"});

    /**
     * Clears build outputs in the given directory before a compile; the key written to ".lastdoc"
     * decides whether auxiliary files are reused.
     */
    public static final void clearStaleOutputs(File file, String documentName, String tex) {
        String previousKey;
        Iterator it = bibExtensions.iterator();
        while (it.hasNext()) {
            new File(file, "document." + ((String) it.next())).delete();
        }
        new File(file, "document-blx.bib").delete();
        File markerFile = new File(file, ".lastdoc");
        // Without the marker, the whole text counts as the preamble, so any change anywhere
        // invalidates the auxiliary files.
        int documentStart = TextUtils.indexOf(tex, "\\begin{document}", 0, false, 6);
        if (documentName == null) {
            // A null name still yields a stable key, so unnamed drafts can reuse their auxiliary
            // files.
            documentName = "(entwurf)";
        }
        String preamble = tex;
        if (documentStart != -1) {
            preamble = preamble.substring(0, documentStart);
        }
        // Auxiliary files are only kept while document and preamble stay the same.
        String currentKey = documentName + "|" + preamble.hashCode();
        // Only the preamble's hashCode goes into the key, so document "a" with hash -42 gives
        // "a|-42", and preambles with equal hashes count as unchanged.
        if (markerFile.exists()) {
            previousKey = FileText.readText(markerFile);
        } else {
            previousKey = null;
        }
        // A missing marker gives a null key, which never equals the current one, so the first run
        // always clears the auxiliary files.
        if (ObjectsKt.areEqual(previousKey, currentKey)) {
            return;
        }
        Iterator it2 = auxExtensions.iterator();
        while (it2.hasNext()) {
            new File(file, "document." + ((String) it2.next())).delete();
        }
        // If the write fails, the old marker stays, and the next call compares against it again.
        try {
            FileText.writeText(markerFile, currentKey);
        } catch (Throwable th) {
        }
    }

    /**
     * Order: fonts in source and build files, driver options, compile, up to five font retries,
     * diagnostic hints, panic mapping, then warnings. Returns null only for a change kind with no
     * message.
     */
    public static final CompileResult compileDocument(Context context, String source, File file, String jobName, boolean synctex) {
        Unit unit = Unit.INSTANCE;
        ArrayList warnings = new ArrayList<>();
        ValuePair sourceFix = FontFixer.replaceUnavailableFonts(source);
        String tex = (String) sourceFix.first;
        List sourceSwaps = (List) sourceFix.second;
        LinkedHashMap fileSwaps = new LinkedHashMap<>();
        WalkDirection direction = WalkDirection.TOP_DOWN;
        // Included files in the build directory get the same font substitution.
        FilteringIterator fileIterator = new FilteringIterator(new FilteringSequence(new SequenceWrapper(file, 1, direction), true, new TaggedLambda(21)));
        // Files that cannot be read are skipped without a warning.
        while (fileIterator.hasNext()) {
            File includedFile = (File) fileIterator.next();
            Object readResult;
            try {
                readResult = FileText.readText(includedFile);
            } catch (Throwable th) {
                readResult = new ResultFailure(th);
            }
            String content = (String) (readResult instanceof ResultFailure ? null : readResult);
            if (content == null) {
                continue;
            }
            ValuePair contentFix = FontFixer.replaceUnavailableFonts(content);
            String fixedContent = (String) contentFix.first;
            List contentSwaps = (List) contentFix.second;
            if (!contentSwaps.isEmpty()) {
                Object writeResult;
                try {
                    // Files are rewritten in place, and their swaps are reported only if the write
                    // succeeded.
                    FileText.writeText(includedFile, fixedContent);
                    writeResult = unit;
                } catch (Throwable th) {
                    writeResult = new ResultFailure(th);
                }
                if (!(writeResult instanceof ResultFailure)) {
                    for (FontSwap swap : (List<FontSwap>) contentSwaps) {
                        // Keyed by the original font, so a font swapped in several files is
                        // reported once, and the last target wins.
                        fileSwaps.put(swap.from, swap.to);
                    }
                }
            }
        }
        ArrayList collectedSwaps = new ArrayList<>(fileSwaps.size());
        for (Map.Entry entry : (Set<Map.Entry>) fileSwaps.entrySet()) {
            collectedSwaps.add(new FontSwap((String) entry.getKey(), (String) entry.getValue()));
        }
        // Source swaps come first; the same swap found in both places is listed twice.
        List allSwaps = ListUtils.plus(sourceSwaps, collectedSwaps);
        if (!allSwaps.isEmpty()) {
            warnings.add(context.getString(R.string.tex_compiler_warn_bib_entries, ListUtils.joinToString(allSwaps, ", ", null, null, new TaggedLambda(25), 30)));
        }
        ArrayList changes = new ArrayList<>();
        String driverTex = DriverFixes.DRIVER_PATTERN.replace(tex, new DriverReplacer(0, changes));
        StringBuilder sb = new StringBuilder(driverTex.length());
        // Second pass: each option list is split at commas and rejoined, and only lists whose text
        // changed are spliced back in.
        SequenceIterator matchIterator = new SequenceIterator(RegexPattern.findAll(DriverFixes.OPTION_LIST_PATTERN, driverTex));
        int copied = 0;
        while (matchIterator.hasNext()) {
            RegexGroup group = ((RegexMatch) matchIterator.next()).groups.get(1);
            if (group != null) {
                String options = group.value;
                IndexRange range = group.range;
                String normalized = ListUtils.joinToString(TextUtils.split(options, new char[]{','}), ",", null, null, new TaggedLambda(20), 30);
                if (!normalized.equals(options)) {
                    changes.add(DriverChange.TREIBER_UMGESTELLT);
                    // The range is inclusive: for options at 10..14, text up to 10 is copied, the
                    // new list is appended, and copying resumes at 15.
                    sb.append(driverTex, copied, range.first);
                    sb.append(normalized);
                    copied = range.last + 1;
                }
            }
        }
        // Any splice leaves copied at one or more, so zero means the builder is unused and
        // driverTex is already final.
        if (copied != 0) {
            driverTex = sb.append(driverTex, copied, driverTex.length()).toString();
        }
        ValuePair driverResult;
        if (changes.isEmpty()) {
            driverResult = null;
        } else {
            // The set drops repeated change kinds but keeps their first-seen order, so each
            // warning appears once.
            driverResult = new ValuePair(driverTex, ListUtils.toList(new LinkedHashSet<>(changes)));
        }
        if (driverResult != null) {
            tex = (String) driverResult.first;
            Iterator changeIterator = ((List) driverResult.second).iterator();
            while (changeIterator.hasNext()) {
                // Each DriverChange constant needs a branch here; an unmapped ordinal makes the
                // whole compile return null.
                int ordinal = ((DriverChange) changeIterator.next()).ordinal();
                int messageId;
                if (ordinal == 0) {
                    messageId = R.string.tex_compiler_warn_bib_lower;
                } else if (ordinal == 1) {
                    messageId = R.string.tex_compiler_warn_bib_driver;
                } else {
                    Errors.noWhenBranchMatched();
                    return null;
                }
                warnings.add(context.getString(messageId));
            }
        }
        CompileResult compileResultRunTectonic = runTectonic(tex, file, jobName, synctex);
        int attempt = 0;
        List diagnostics;
        // Up to five retries, each replacing one missing font.
        while (true) {
            diagnostics = compileResultRunTectonic.diagnostics;
            int nextAttempt = attempt + 1;
            // The attempt is checked after the latest result is read, so diagnostics always belong
            // to the last run: at most six runs in total.
            if (attempt >= 5) {
                break;
            }
            Iterator diagnosticIterator = diagnostics.iterator();
            String missingFont;
            // Only the first diagnostic that names a missing font is handled in each round.
            do {
                if (!diagnosticIterator.hasNext()) {
                    missingFont = null;
                    break;
                }
                Diagnostic diagnostic = (Diagnostic) diagnosticIterator.next();
                RegexMatch match = RegexPattern.find(LogPatterns.MISSING_FONT, diagnostic.message);
                if (match != null) {
                    missingFont = (String) ((GroupValues) match.getGroupValues()).get(1);
                } else {
                    missingFont = null;
                }
            } while (missingFont == null);
            if (missingFont == null) {
                break;
            }
            // Build-directory files are searched only when the main source has no occurrence of
            // the font.
            ValuePair fontFix = FontFixer.replaceFont(tex, missingFont);
            String replacement;
            if (fontFix != null) {
                tex = (String) fontFix.first;
                replacement = (String) fontFix.second;
            } else {
                // Every file that contains the font is rewritten; the reported replacement comes
                // from the last file written successfully.
                FilteringIterator fileIterator2 = new FilteringIterator(new FilteringSequence(new SequenceWrapper(file, 1, direction), true, new TaggedLambda(22)));
                replacement = null;
                while (fileIterator2.hasNext()) {
                    File includedFile = (File) fileIterator2.next();
                    Object readResult;
                    try {
                        readResult = FileText.readText(includedFile);
                    } catch (Throwable th) {
                        readResult = new ResultFailure(th);
                    }
                    if (readResult instanceof ResultFailure) {
                        readResult = null;
                    }
                    String content = (String) readResult;
                    if (content == null) {
                        continue;
                    }
                    ValuePair contentFix = FontFixer.replaceFont(content, missingFont);
                    if (contentFix == null) {
                        continue;
                    }
                    String fixedContent = (String) contentFix.first;
                    String contentReplacement = (String) contentFix.second;
                    Object writeResult;
                    try {
                        FileText.writeText(includedFile, fixedContent);
                        writeResult = unit;
                    } catch (Throwable th) {
                        writeResult = new ResultFailure(th);
                    }
                    if (!(writeResult instanceof ResultFailure)) {
                        replacement = contentReplacement;
                    }
                }
                // If no file could be fixed, retrying stops and the diagnostic is enriched below.
                if (replacement == null) {
                    break;
                }
            }
            warnings.add(context.getString(R.string.tex_compiler_warn_cite_key, missingFont, replacement));
            // The rerun sees both the changed source and any files rewritten on disk.
            compileResultRunTectonic = runTectonic(tex, file, jobName, synctex);
            attempt = nextAttempt;
        }
        if (!diagnostics.isEmpty()) {
            ArrayList updatedDiagnostics = new ArrayList<>(IterableHelpers.sizeOrDefault(diagnostics));
            Iterator diagnosticIterator = diagnostics.iterator();
            int changed = 0;
            while (diagnosticIterator.hasNext()) {
                Diagnostic diagnostic = (Diagnostic) diagnosticIterator.next();
                RegexMatch match = RegexPattern.find(LogPatterns.MISSING_FONT, diagnostic.message);
                String missingFont;
                if (match != null) {
                    missingFont = (String) ((GroupValues) match.getGroupValues()).get(1);
                } else {
                    missingFont = null;
                }
                if (missingFont != null) {
                    // The shared empty list also serves as the fallback for package names when the
                    // font directory cannot be listed.
                    List availableFonts = EmptyList.INSTANCE;
                    StringBuilder message = new StringBuilder();
                    message.append(context.getString(R.string.tex_compiler_err_missing_font, missingFont));
                    Object listResult;
                    try {
                        // Names are lowercased so the prefixes below match regardless of the
                        // file's case; a failed or null listing gives no package hint.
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
                        listResult = new ResultFailure(th);
                    }
                    if (listResult instanceof ResultFailure) {
                        listResult = null;
                    }
                    List installedNames = (List) listResult;
                    List packageNames;
                    if (installedNames == null) {
                        packageNames = availableFonts;
                    } else {
                        ArrayList matchingPackages = new ArrayList<>();
                        for (Object fontPackage : FontLocator.FONT_PACKAGES) {
                            String prefix = (String) ((ValuePair) fontPackage).first;
                            if (installedNames.isEmpty()) {
                                continue;
                            }
                            Iterator nameIterator = installedNames.iterator();
                            while (nameIterator.hasNext()) {
                                // A package counts as installed if any file starts with its
                                // prefix; the break adds each package at most once.
                                if (StringHelpers.startsWith((String) nameIterator.next(), prefix)) {
                                    matchingPackages.add(fontPackage);
                                    break;
                                }
                            }
                        }
                        ArrayList matchingNames = new ArrayList<>(IterableHelpers.sizeOrDefault(matchingPackages));
                        packageNames = matchingNames;
                        for (ValuePair fontPackage : (ArrayList<ValuePair>) matchingPackages) {
                            matchingNames.add((String) fontPackage.second);
                        }
                    }
                    // Empty lists become null so no empty hint is appended.
                    if (packageNames.isEmpty()) {
                        packageNames = null;
                    }
                    if (packageNames != null) {
                        message.append(' ');
                        message.append(context.getString(2131361885, ListUtils.joinToString(packageNames, ", ", null, null, null, 62)));
                    }
                    File externalFilesDir = context.getExternalFilesDir("fonts");
                    if (externalFilesDir != null) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_font_hint_path, externalFilesDir.getAbsolutePath()));
                    }
                    File externalFilesDir2 = context.getExternalFilesDir("fonts");
                    String[] fileNames;
                    List fontFiles;
                    // Only .otf and .ttf files are listed, ignoring case, sorted by name.
                    if (externalFilesDir2 != null && (fileNames = externalFilesDir2.list()) != null) {
                        ArrayList matchingFiles = new ArrayList<>();
                        for (String fileName : fileNames) {
                            if (StringHelpers.endsWith(fileName, ".otf", true) || StringHelpers.endsWith(fileName, ".ttf", true)) {
                                matchingFiles.add(fileName);
                            }
                        }
                        fontFiles = ListUtils.sorted(matchingFiles);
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
                        message.append(context.getString(R.string.tex_compiler_err_missing_font_available, ListUtils.joinToString(availableFonts, ", ", null, null, null, 62)));
                    }
                    if (FontLocator.hasSharedFonts(context)) {
                        message.append(' ');
                        message.append(context.getString(R.string.tex_compiler_err_missing_font_available_shared));
                    }
                    // Line and file are kept; only the message gains the hints.
                    diagnostic = new Diagnostic(diagnostic.line, message.toString(), diagnostic.file);
                    changed = 1;
                }
                updatedDiagnostics.add(diagnostic);
            }
            if (changed != 0) {
                compileResultRunTectonic = CompileResult.copy(compileResultRunTectonic, null, updatedDiagnostics, null, 95);
            }
        }
        String error = compileResultRunTectonic.error;
        String log = compileResultRunTectonic.log;
        // A panic replaces all diagnostics with a single entry that has no line or file, and the
        // error is appended to the log.
        if (!compileResultRunTectonic.ok && StringHelpers.startsWith(error, "PANIC:")) {
            int messageId = R.string.tex_compiler_err_panic_network;
            for (String keyword : (List<String>) networkKeywords) {
                if (TextUtils.contains(error, keyword, true)) {
                    messageId = R.string.tex_compiler_err_panic_offline;
                    break;
                }
            }
            String string2 = context.getString(messageId);
            List panicDiagnostics = CollectionHelpers.listOfOne(new Diagnostic(null, string2, null));
            // A blank log is dropped instead of leaving a leading newline.
            compileResultRunTectonic = CompileResult.copy(compileResultRunTectonic, !TextUtils.isBlank(log) ? log + "\n" + error : error, panicDiagnostics, null, 87);
        }
        // Warnings are attached here on every path that returns a result.
        return CompileResult.copy(compileResultRunTectonic, null, null, warnings, 63);
    }

    /**
     * Reruns the compile only when the index built from document.idx differs from document.ind;
     * any read or build failure returns the input unchanged.
     */
    public static final CompileResult refreshIndex(CompileResult compileResult, File file, String tex, String jobName, boolean synctex) {
        Object indexResult;
        Object result;
        File idxFile = new File(file, "document.idx");
        if (!idxFile.exists()) {
            return compileResult;
        }
        try {
            indexResult = IndexBuilder.buildIndex(FileText.readText(idxFile));
        } catch (Throwable th) {
            indexResult = new ResultFailure(th);
        }
        String index = (String) (indexResult instanceof ResultFailure ? null : indexResult);
        if (index == null) {
            return compileResult;
        }
        File indFile = new File(file, "document.ind");
        if (indFile.exists()) {
            try {
                result = FileText.readText(indFile);
            } catch (Throwable th) {
                result = new ResultFailure(th);
            }
            // An unreadable .ind counts as different, so it is rewritten.
            if (ObjectsKt.areEqual(result instanceof ResultFailure ? null : result, index)) {
                return compileResult;
            }
        }
        // If the write or the compile throws, the caller keeps the original result, even if the
        // new .ind was already written.
        try {
            FileText.writeText(indFile, index);
            result = runTectonic(tex, file, jobName, synctex);
        } catch (Throwable th2) {
            result = new ResultFailure(th2);
        }
        CompileResult compileResult2 = (CompileResult) (result instanceof ResultFailure ? null : result);
        if (compileResult2 == null) {
            return compileResult;
        }
        // Keep the earlier successful result if the rerun with the index fails.
        if (compileResult.ok && !compileResult2.ok) {
            try {
                // Without the .ind, the next call writes the index and retries the rerun.
                indFile.delete();
            } catch (Throwable th3) {
            }
            return compileResult;
        }
        // Otherwise the rerun wins, even when both runs failed.
        return compileResult2;
    }

    /**
     * Parses the bridge's JSON; a missing ok counts as failure, and missing strings become empty.
     * Checked exceptions are rethrown unchanged without being declared.
     */
    public static CompileResult runTectonic(String tex, File buildDir, String jobName, boolean synctex) {
        try {
            RustBridge bridge = RustBridge.INSTANCE;
            String absolutePath = buildDir.getAbsolutePath();
            long currentTimeMillis = System.currentTimeMillis();
            String json = bridge.tectonicCompileToFile(tex, absolutePath,
                    (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 1000L, jobName, synctex);
            JSONObject jSONObject = new JSONObject(json);
            String strOptString = jSONObject.optString("log", "");
            String strOptString2 = jSONObject.optString("error", "");
            EmptyList empty = EmptyList.INSTANCE;
            List diagnostics;
            if (TextUtils.isBlank(strOptString)) {
                diagnostics = empty;
            } else {
                List lines = TextUtils.lines(strOptString);
                ArrayList arrayList = new ArrayList<>();
                diagnostics = arrayList;
                // Files opened with "(" and closed with ")" in the log, innermost last.
                RingDeque openFiles = new RingDeque();
                int i = 0;
                while (i < lines.size()) {
                    String line = (String) lines.get(i);
                    int pos = 0;
                    while (pos < line.length()) {
                        char cCharAt = line.charAt(pos);
                        if (cCharAt != '(') {
                            // A ')' with no open entry is ignored.
                            if (cCharAt == ')' && !openFiles.isEmpty()) {
                                openFiles.removeLast();
                            }
                            pos++;
                            continue;
                        }
                        pos++;
                        int end;
                        for (end = pos; end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t'
                                && line.charAt(end) != '(' && line.charAt(end) != ')'; end++) {}
                        String fileName = line.substring(pos, end);
                        // A token counts as a file if it is non-empty, has no '=', and either
                        // contains '/' or ends in a dot plus one to four word characters.
                        if (fileName.length() > 0 && !TextUtils.containsChar(fileName, '=')) {
                            if (!TextUtils.containsChar(fileName, '/')) {
                                Pattern pattern = Pattern.compile("\\.\\w{1,4}$");
                                if (!pattern.matcher(fileName).find()) {
                                    fileName = null;
                                }
                            }
                        } else {
                            fileName = null;
                        }
                        // Non-file tokens are pushed as null so the matching ')' still pops the
                        // right entry.
                        openFiles.addLast(fileName);
                        pos = end;
                    }
                    // The current file is the innermost non-null entry, or null if there is none.
                    ListIterator it = openFiles.listIterator(openFiles.getSize());
                    Object obj;
                    do {
                        if (!it.hasPrevious()) {
                            obj = null;
                            break;
                        }
                        obj = it.previous();
                    } while (obj == null);
                    String texFile = (String) obj;
                    // The "file:line:message" form takes precedence and carries its own file and
                    // line.
                    RegexMatch match = RegexPattern.find(LogPatterns.FILE_LINE_ERROR, TextUtils.trim(line).toString());
                    String fallbackMessage = "TeX error";
                    if (match != null) {
                        String matchedFile = (String) ((GroupValues) match.getGroupValues()).get(1);
                        Integer lineNumber = StringHelpers.toIntOrNull((String) ((GroupValues) match.getGroupValues()).get(2));
                        String message = TextUtils.trim((String) ((GroupValues) match.getGroupValues()).get(3)).toString();
                        if (message.length() == 0) {
                            if (LocaleUtils.isLanguage("de")) {
                                fallbackMessage = "TeX-Fehler";
                            }
                            message = fallbackMessage;
                        }
                        arrayList.add(new Diagnostic(lineNumber, MessageTranslator.translate(message), matchedFile));
                        i++;
                    } else {
                        // A message ending in ':' is joined with the next line after a leading
                        // "(...)" group is removed: "(./a.tex) foo" adds "foo".
                        if (line.startsWith("!")) {
                            String message = TextUtils.trim(TextUtils.removePrefix((String) lines.get(i), "!")).toString();
                            if (StringHelpers.endsWith(message, ":", false)) {
                                int nextIndex = i + 1;
                                if (nextIndex < lines.size()) {
                                    CharSequence charSequence = (CharSequence) lines.get(nextIndex);
                                    Pattern patternCompile = Pattern.compile("^\\s*\\([^)]*\\)\\s*");
                                    String strReplaceFirst = patternCompile.matcher(charSequence).replaceFirst("");
                                    String continuation = TextUtils.trim(strReplaceFirst).toString();
                                    if (continuation.length() != 0) {
                                        message = message + " " + continuation;
                                    }
                                }
                            }
                            // An empty message falls back to "TeX error", or "TeX-Fehler" in
                            // German.
                            if (message.length() == 0) {
                                if (LocaleUtils.isLanguage("de")) {
                                    fallbackMessage = "TeX-Fehler";
                                }
                            } else {
                                fallbackMessage = message;
                            }
                            // Only the shown text is translated; font and line matching use the
                            // raw message.
                            String translated = MessageTranslator.translate(fallbackMessage);
                            RegexMatch fontMatch = RegexPattern.find(LogPatterns.MISSING_FONT, message);
                            Integer lineNumber2;
                            // Line lookup order: a font declaration line naming the font, then the
                            // first line containing "{name}", then a number in the message, then
                            // an "l.<n>" marker.
                            lookup: {
                                if (fontMatch != null) {
                                    String fontName = (String) ((GroupValues) fontMatch.getGroupValues()).get(1);
                                    if (tex != null) {
                                        LineIterator sourceLines = new LineIterator(tex);
                                        int index = 0;
                                        while (sourceLines.hasNext()) {
                                            Object next = sourceLines.next();
                                            int sourceLineNumber = index + 1;
                                            // A negative index is only reachable through int
                                            // overflow.
                                            if (index < 0) {
                                                CollectionHelpers.throwIndexOverflow();
                                                throw null;
                                            }
                                            String sourceLine = TextUtils.normalizeLine((String) next);
                                            if (TextUtils.contains(sourceLine, fontName, false)) {
                                                RegexPattern declarationPattern = LogPatterns.FONT_DECLARATION;
                                                if (declarationPattern.nativePattern.matcher(sourceLine).find()) {
                                                    lineNumber2 = sourceLineNumber;
                                                    break lookup;
                                                }
                                            }
                                            index = sourceLineNumber;
                                        }
                                        LineIterator sourceLines2 = new LineIterator(tex);
                                        int index2 = 0;
                                        while (sourceLines2.hasNext()) {
                                            Object next2 = sourceLines2.next();
                                            int sourceLineNumber2 = index2 + 1;
                                            if (index2 < 0) {
                                                CollectionHelpers.throwIndexOverflow();
                                                throw null;
                                            }
                                            if (TextUtils.contains(TextUtils.normalizeLine((String) next2), "{" + fontName + "}", false)) {
                                                lineNumber2 = sourceLineNumber2;
                                                break lookup;
                                            }
                                            index2 = sourceLineNumber2;
                                        }
                                    }
                                }
                                lineNumber2 = null;
                            }
                            if (lineNumber2 == null) {
                                RegexMatch lineMatch = RegexPattern.find(LogPatterns.LINE_IN_MESSAGE, message);
                                if (lineMatch != null) {
                                    String lineText = (String) ((GroupValues) lineMatch.getGroupValues()).get(1);
                                    if (lineText != null) {
                                        lineNumber2 = StringHelpers.toIntOrNull(lineText);
                                    } else {
                                        lineNumber2 = null;
                                    }
                                } else {
                                    lineNumber2 = null;
                                }
                            }
                            if (lineNumber2 == null) {
                                // Look for an "l.<n>" marker in the following log lines.
                                int limit = Math.min(lines.size(), i + 12);
                                int j = i + 1;
                                while (true) {
                                    if (j >= limit) {
                                        lineNumber2 = null;
                                        break;
                                    }
                                    RegexMatch markerMatch = RegexPattern.find(LogPatterns.LINE_MARKER, TextUtils.trimStart((String) lines.get(j)).toString());
                                    if (markerMatch != null) {
                                        lineNumber2 = StringHelpers.toIntOrNull((String) ((GroupValues) markerMatch.getGroupValues()).get(1));
                                        break;
                                    }
                                    j++;
                                }
                            }
                            arrayList.add(new Diagnostic(lineNumber2, translated, texFile));
                        }
                        // A continuation line joined above is not skipped and is scanned again as
                        // its own line.
                        i++;
                    }
                }
            }
            // Only when the log yields nothing does a non-empty error become a single diagnostic
            // with no line or file.
            if (diagnostics.isEmpty()) {
                if (strOptString2.length() > 0) {
                    diagnostics = CollectionHelpers.listOfOne(new Diagnostic(null, TextUtils.trim(strOptString2).toString(), null));
                } else {
                    diagnostics = empty;
                }
            }
            // Warnings start empty; compileDocument adds them.
            return new CompileResult(jSONObject.optBoolean("ok", false), Objects.requireNonNull(jSONObject.optString("pdfPath", "")),
                    Objects.requireNonNull(jSONObject.optString("synctexPath", "")), strOptString, Objects.requireNonNull(strOptString2), diagnostics,
                    empty);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The unchecked cast lets any throwable pass through undeclared; the return type lets callers
     * write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
