/*
 * Builds the screens of a LaTeX editor as composable functions that share one pattern. Each
 * function opens a restart group, folds per-parameter change checks into dirty bit words, and then
 * either emits content or skips to the group end. Afterwards it gives the restart scope an object
 * that holds the same arguments. EditorRoot creates and remembers the shared state: the editor
 * reference, compile flags, search, document and project data, and the preference stores. It
 * passes these holders to the drawer and main content, to effects and to activity-result
 * launchers. The plain static helpers at the end act only on the holders they are given, so
 * callers must pass the instances EditorRoot remembered.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// TeXslate – Kompilaufruf, Dateipicker und Persistenz.

public abstract class EditorScreens {

    /**
     * Shows an about dialog whose body lists the installed package's version. The version is read
     * from the package manager on every executed pass instead of being remembered. Any Throwable
     * from that lookup becomes an empty string, so the composition does not fail.
     */
    public static final void AppVersionInfo(Content innerPadding, Composer composer, int changed) {
        composer.startRestartGroup(-334963141);
        // innerPadding is not compared here, so whether the body runs depends only on the caller's
        // bits. It runs unless the low two bits equal 2, which is the unchanged marker for slot 0
        // with bit 0 clear.
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            Context context = (Context) composer.consume(CompositionLocals.LocalContext);
            Dimens dimens = (Dimens) composer.consume(Locals.LocalDimens);
            Object version;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Combines name and code with a space and parentheses. For example, a versionName
                // X and a versionCode 7 give X (7).
                version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
            } catch (Throwable e) {
                // Wrapping the Throwable lets the next line choose a fallback without a second try
                // block. A missing package and any other lookup error both arrive here.
                version = new ResultFailure(e);
            }
            // A failed lookup yields an empty string, so the dialog still opens with a blank
            // version row.
            String versionText = (String) (version instanceof ResultFailure ? "" : version);
            // innerPadding is passed to the dialog both directly and inside the Wrapper content.
            // The InfoRow content carries the version text and the Dimens read from LocalDimens
            // above.
            Scaffolds.alertDialog(innerPadding, ComposableLambdas.composableLambda(1895083139, new Wrapper(innerPadding, 3, (byte) 0), composer), null, null, ButtonsKt.aboutIcon, ButtonsKt.aboutTitle,
                    ComposableLambdas.composableLambda(1602793608, new InfoRow(versionText, 17, dimens), composer), null, 0L, 0L, 0L, 0L, null, composer, 1794102, 16268);
        } else {
            // When the body is skipped, none of the reads above run, including the package manager
            // lookup.
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object keeps innerPadding and the caller's original changed value, not
            // recomputed bits.
            endRestartGroup.updateScope = new Wrapper(innerPadding, changed);
        }
    }

    /**
     * Draws the editor area on a surface filled with the theme background and hands all 27 inputs
     * to one EditorBody content lambda. Only some parameters are compared against their previous
     * values here. The others take their bits from the caller or from the fixed masks below.
     */
    public static final void EditorContent(boolean prefsLoaded, String editorText, boolean usePywal, boolean cursorWrap, StateHolder onEditorTextChanged, boolean isWide, StateHolder onEditorFocusChanged, Content editorPadding,
            Content lineNumberTextMeasurer, Content foldedLineNumbers, Content editorDiagnostics, Content selectedDiagnosticIndex, Content editorScrollToLine, Content showCompileDetails, Content mirrorTexEnabled, Content leftPaneFraction,
            Content mirrorTexTo, Content previewFile, boolean showMirror, Content saved, boolean hasSavedUri, Content savedName, Content loading, Content compileOutput, Content compileError, Content colors, Content onOverflow,
            Composer composer, int changed) {
        composer.startRestartGroup(-1187187465);
        // Each compared parameter owns a bit group. The group gets the higher value when the
        // argument differs from last time and the lower value otherwise. For example, a new
        // editorText adds 32 and an equal one adds 16. The groups are ORed into the caller's
        // changed value.
        int dirty = changed | (composer.changed(prefsLoaded) ? 4 : 2) | (composer.changed(editorText) ? 32 : 16) | (composer.changed(usePywal) ? 256 : 128) | (composer.changed(cursorWrap) ? 2048 : 1024)
                | (composer.changedInstance(onEditorTextChanged) ? 16384 : 8192) | (composer.changed(isWide) ? 131072 : 65536) | (composer.changedInstance(onEditorFocusChanged) ? 1048576 : 524288)
                | (composer.changedInstance(editorPadding) ? 8388608 : 4194304) | (composer.changedInstance(foldedLineNumbers) ? 536870912 : 268435456);
        // dirty1 and dirty2 start from fixed masks. They add only the parameters compared on these
        // lines: the diagnostics holders, showMirror, hasSavedUri, colors and onOverflow.
        int dirty1 = 0x30db6d80 | (composer.changedInstance(editorDiagnostics) ? 4 : 2) | (composer.changedInstance(selectedDiagnosticIndex) ? 32 : 16) | (composer.changed(showMirror) ? 67108864 : 33554432);
        int dirty2 = 0x6db0 | (composer.changed(hasSavedUri) ? 4 : 2) | (composer.changedInstance(colors) ? 131072 : 65536) | (composer.changedInstance(onOverflow) ? 1048576 : 524288);
        // The mask 0x12492493 keeps bit 0 plus the lower bit of every group. The body can be
        // skipped only when all three words show the unchanged pattern. Example: if only usePywal
        // changed, its group holds 256 instead of 128, so bit 7 is missing after masking, the word
        // no longer equals 306783378, and the body runs.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x12492493) != 306783378 || (dirty2 & 0x92493) != 599186)) {
            // The surface colour comes from ThemeLocals.LocalColors at composition time, not from
            // a parameter.
            SurfaceKt.surface(null, null, ((Colors) composer.consume(ThemeLocals.LocalColors)).background, 0L, 0.0F, 0.0F,
                    ComposableLambdas.composableLambda(1931558674,
                    new EditorBody(editorPadding, prefsLoaded, editorText, usePywal, editorDiagnostics, compileOutput, colors, onOverflow, foldedLineNumbers, compileError, showCompileDetails, previewFile, cursorWrap, isWide,
                    onEditorFocusChanged, showMirror, hasSavedUri, lineNumberTextMeasurer, selectedDiagnosticIndex, editorScrollToLine, saved, mirrorTexEnabled, leftPaneFraction, mirrorTexTo, savedName, loading,
                    onEditorTextChanged), composer), composer, 12582912, 123);
        } else {
            // Skipping keeps the previously emitted surface and does not rebuild the EditorBody
            // lambda.
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object uses a second EditorBody constructor that takes the arguments in
            // declaration order plus the caller's changed value. The content lambda above takes
            // them in a different order. Keep both argument lists in step with this function's
            // signature.
            endRestartGroup.updateScope = new EditorBody(prefsLoaded, editorText, usePywal, cursorWrap, onEditorTextChanged, isWide, onEditorFocusChanged, editorPadding, lineNumberTextMeasurer, foldedLineNumbers,
                    editorDiagnostics, selectedDiagnosticIndex, editorScrollToLine, showCompileDetails, mirrorTexEnabled, leftPaneFraction, mirrorTexTo, previewFile, showMirror, saved, hasSavedUri, savedName, loading,
                    compileOutput, compileError, colors, onOverflow, changed);
        }
    }

    /**
     * Draws a 30 by 30 badge with corners rounded at 7, a two-stop linear gradient, and a drawable
     * image labelled with a string resource. It has no inputs of its own. The second argument to
     * shouldExecute is true only when the caller passes a non-zero changed value.
     */
    public static final void GradientCard(int changed, Composer composer) {
        composer.startRestartGroup(1164822600);
        if (composer.shouldExecute(changed & 1, changed != 0)) {
            // Size is applied before the clip, so the rounded shape is fitted to the 30 by 30
            // bounds.
            Modifier modifier = BackgroundKt.clip(SizeKt.size(Modifiers.EMPTY, 30.0F), RoundedCornerKt.rounded(7.0F));
            Color[] colorArr = new Color[2];
            // The two colour stops are packed longs turned into Color values in this order. The
            // list keeps that order for the gradient.
            long color = ColorKt.color(4281022784L);
            colorArr[0] = new Color(color);
            long color1 = ColorKt.color(4282010712L);
            colorArr[1] = new Color(color1);
            List list = EffectsKt.listOf(colorArr);
            LinearGradientSpec brush = new LinearGradientSpec(list);
            Shape shape = ColorKt.RectangleShape;
            // The gradient modifier itself gets RectangleShape. The rounded outline comes from the
            // clip earlier in the chain.
            Modifier gradient = modifier.then(new GradientModifier(0L, brush, shape, 1));
            MeasurePolicy layout = BoxKt.boxPolicy(AlignmentKt.TopStart, false);
            // Long.hashCode folds the 64-bit key hash into an int by XOR of its upper and lower
            // halves. For example, 0x0000000100000002 becomes 3.
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext context = composer.currentCompositionLocalMap();
            Modifier modifierW = ComposeUtilsKt.materializeModifier(composer, gradient);
            NodeFactory factory = NodeSetters.factory;
            // Emits one layout node. A new node is created while inserting, and the existing node
            // is reused otherwise. Then the measure policy, composition locals, key hash, reuse
            // callback and modifier are applied in that fixed order before the child is emitted.
            composer.startNodeFactoryGroup();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, NodeSetters.setMeasurePolicy, layout);
            Updater.set(composer, NodeSetters.setLocals, context);
            Updater.updateKeyHash(composer, keyHash, NodeSetters.setKeyHash);
            Updater.apply(composer, NodeSetters.reuseCheck);
            Updater.set(composer, NodeSetters.setModifier, modifierW);
            // The image is the only child. fillMaxSize stretches it to the badge's 30 by 30
            // bounds.
            ImageKt.image(PainterKt.painterResource(2131296257, composer), StringResources.stringResource(2131361849, composer), SizeKt.fillMaxSize, null, null, 0.0F, composer, 392, 120);
            // Closes the node group opened by startNodeFactoryGroup. In this file, node groups
            // close with true and replaceable groups close with false.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object carries only the caller's changed value, because the function has
            // no other inputs.
            endRestartGroup.updateScope = new GradientCardEmitter(changed);
        }
    }

    /**
     * Shows a single text button whose label and action depend on isFolded. When folded, it uses
     * the toggled-on label with currentLast. Otherwise it uses the toggled-off label with
     * currentFirst.
     */
    public static final void FileActionDialog(boolean isFolded, Content currentFirst, Content currentLast, Composer composer, int changed) {
        composer.startRestartGroup(1064142979);
        int dirty = (composer.changed(isFolded) ? 4 : 2) | changed | (composer.changedInstance(currentFirst) ? 32 : 16) | (composer.changedInstance(currentLast) ? 256 : 128);
        // 0x93 keeps bit 0 and the low bit of the three slots. 146 is the value when all three are
        // marked unchanged and bit 0 is clear.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            if (isFolded) {
                // Each branch opens a replaceable group with its own key, so the two buttons are
                // kept apart when isFolded flips.
                composer.startReplaceableGroup(730009101);
                // currentLast's bits are moved down into the callee's first slot. A changed
                // currentLast sets 256 here, and 256 >> 6 & 0xe gives 4, the changed marker for
                // slot 0.
                ButtonsKt.textButton(currentLast, null, false, null, null, null, null, ButtonsKt.toggledOnLabel, composer, dirty >> 6 & 0xe | 0x30000000, 510);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(730408040);
                // The same remapping for currentFirst, whose group sits at 16 or 32. A shift of 3
                // turns 32 into 4.
                ButtonsKt.textButton(currentFirst, null, false, null, null, null, null, ButtonsKt.toggledOffLabel, composer, dirty >> 3 & 0xe | 0x30000000, 510);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object stores the original arguments and the caller's changed value, not
            // the dirty bits computed above.
            endRestartGroup.updateScope = new FileActionEmitter(isFolded, currentFirst, currentLast, changed);
        }
    }

    /**
     * Shows one icon button whose click target depends on isPywalActive. When active, it uses
     * filterBar with AlphaEmitter mode 1. Otherwise it uses findToolbar with mode 2. Both icons
     * receive pulseAlpha.
     */
    public static final void AlphaSurface(int changed, long pulseAlpha, Composer composer, Content findToolbar, Content filterBar, boolean isPywalActive) {
        composer.startRestartGroup(117072275);
        // Slot order is isPywalActive, pulseAlpha, findToolbar, filterBar. Their changed markers
        // are 4, 32, 256 and 2048.
        int dirty = (composer.changed(isPywalActive) ? 4 : 2) | changed | (composer.changed(pulseAlpha) ? 32 : 16) | (composer.changedInstance(findToolbar) ? 256 : 128)
                | (composer.changedInstance(filterBar) ? 2048 : 1024);
        // 0x493 keeps bit 0 and the low bit of four slots. 1170 is the all-unchanged pattern, so a
        // change in any of the four parameters lets the body run.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            if (isPywalActive) {
                composer.startReplaceableGroup(186871078);
                // filterBar's group sits at 1024 or 2048, and >> 9 moves it into the callee's
                // first slot. For example, 2048 >> 9 is 4.
                BackgroundKt.iconButton(filterBar, null, false, null, null, ComposableLambdas.composableLambda(912214906, new AlphaEmitter(pulseAlpha, 1, (byte) 0), composer), composer,
                        dirty >> 9 & 0xe | 0x180000, 62);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(187323368);
                // findToolbar's group sits at 128 or 256, so the shift here is 6 instead of 9.
                BackgroundKt.iconButton(findToolbar, null, false, null, null, ComposableLambdas.composableLambda(786305425, new AlphaEmitter(pulseAlpha, 2, (byte) 0), composer), composer,
                        dirty >> 6 & 0xe | 0x180000, 62);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope = new AlphaSurfaceEmitter(changed, pulseAlpha, findToolbar, filterBar, isPywalActive);
        }
    }

    /**
     * Lays out a row with a text field for uri. When recentFiles is non-empty, a FileListBox
     * follows that receives the list and five of the holders. Only uri, recentFiles, label,
     * leadingTextMeasurer and modifier are compared here. glyphPainter, colors and the remaining
     * holders take their bits from the caller.
     */
    public static final void RecentFilesPanel(String uri, List recentFiles, boolean label, StateHolder glyphPainter, Content colors, StateHolder foldedTextMeasurer, StateHolder leadingTextMeasurer,
            Content findToolbar, Content footnoteTextMeasurer, Content filterBar, Modifier modifier, Composer composer, int changed, int changed1) {
        composer.startRestartGroup(1937793462);
        // leadingTextMeasurer is the seventh parameter, so its group starts at bit 19. Its markers
        // are 524288 and 1048576.
        int dirty = changed | (composer.changed(uri) ? 4 : 2) | (composer.changedInstance(recentFiles) ? 32 : 16) | (composer.changed(label) ? 256 : 128)
                | (composer.changedInstance(leadingTextMeasurer) ? 1048576 : 524288);
        // modifier is compared only if the caller left its slot bits at zero. Otherwise the
        // caller's changed1 is used unchanged.
        int dirty1 = (changed1 & 6) == 0 ? changed1 | (!composer.changed(modifier) ? 2 : 4) : changed1;
        // Skipping requires every group of dirty in the unchanged state and modifier's low bit
        // set, that is, (dirty1 & 3) == 2.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378 || (dirty1 & 3) != 2)) {
            // The row starts its children at the start edge and aligns them to the top.
            RowPolicy rowPolicy = RowPolicies.rowMeasurePolicy(Arrangements.Start, AlignmentKt.Top, composer, 0);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext context = composer.currentCompositionLocalMap();
            Modifier modifierW = ComposeUtilsKt.materializeModifier(composer, modifier);
            NodeFactory factory = NodeSetters.factory;
            composer.startNodeFactoryGroup();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, NodeSetters.setMeasurePolicy, rowPolicy);
            Updater.set(composer, NodeSetters.setLocals, context);
            Updater.updateKeyHash(composer, keyHash, NodeSetters.setKeyHash);
            Updater.apply(composer, NodeSetters.reuseCheck);
            Updater.set(composer, NodeSetters.setModifier, modifierW);
            // The text field is sized by FillModifier with 1.0 and then by fillMaxHeight, so it
            // spans the row's full height.
            Modifier fillMaxWidth = new FillModifier(1.0F, true).then(SizeKt.fillMaxHeight);
            int shifted = dirty >> 3;
            // Bits for the field: uri keeps its place through dirty & 0xe. label moves down by 3
            // into the callee's second slot, so 256 >> 3 gives 32 inside 0x70.
            TextFieldKt.textField(uri, label, glyphPainter, colors, fillMaxWidth, composer, dirty & 0xe | shifted & 0x70 | 0xd80);
            // The empty case still opens a group with a different key. That way the single
            // endGroup(false) after the if/else closes whichever branch ran.
            if (!recentFiles.isEmpty()) {
                composer.startReplaceableGroup(1422939599);
                // Bits are remapped for FileListBox. recentFiles goes from 32 to 4 through shifted
                // & 0xe. leadingTextMeasurer goes from 1048576 to 256 through dirty >> 12 & 0x380,
                // which lands in FileListBox's third slot. Constant bits fill the remaining slots.
                FileListBox(recentFiles, foldedTextMeasurer, leadingTextMeasurer, findToolbar, footnoteTextMeasurer, filterBar, composer, shifted & 0xe | 0x30 | dirty >> 12 & 0x380 | 0x36c00);
            } else {
                composer.startReplaceableGroup(1342582050);
            }
            composer.endGroup(false);
            // Closes the row node after the text field and the optional list.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object takes both original changed words, so the caller's modifier bits
            // in changed1 are replayed as given.
            endRestartGroup.updateScope = new RecentFilesEmitter(uri, recentFiles, label, glyphPainter, colors, foldedTextMeasurer, leadingTextMeasurer, findToolbar, footnoteTextMeasurer, filterBar, modifier,
                    changed, changed1);
        }
    }

    /**
     * Wraps the file list in a surface coloured with the theme's surfaceVariant that fills the
     * available height. The content lambda carries the files, the three Content holders and both
     * StateHolder arguments.
     */
    public static final void FileListBox(List files, StateHolder onOpenFile, StateHolder onCopyPath, Content loading, Content fontSize, Content accent, Composer composer, int changed) {
        composer.startRestartGroup(164995864);
        int bits;
        // Each slot is compared only when the caller passed zero bits for it. Non-zero caller bits
        // are kept, so a parent that already knows a value's status saves the comparison.
        if ((changed & 6) == 0) {
            bits = (composer.changedInstance(files) ? 4 : 2) | changed;
        } else {
            bits = changed;
        }
        if ((changed & 0x30) == 0) {
            bits |= composer.changedInstance(onOpenFile) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            bits |= composer.changedInstance(onCopyPath) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            bits |= composer.changedInstance(loading) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            bits |= composer.changedInstance(fontSize) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            bits |= composer.changedInstance(accent) ? 131072 : 65536;
        }
        // 0x12493 keeps bit 0 and the low bit of the six slots. 74898 is the value with all six
        // unchanged and bit 0 clear.
        if (composer.shouldExecute(bits & 1, (0x12493 & bits) != 74898)) {
            long containerColor = ((Colors) composer.consume(ThemeLocals.LocalColors)).surfaceVariant;
            // FileListEmitter takes its arguments in a different order from this method: the three
            // Content holders first, then the two StateHolders, then a trailing 1.
            SurfaceKt.surface(SizeKt.fillMaxHeight, null, containerColor, 0L, 0.0F, 0.0F,
                    ComposableLambdas.composableLambda(-1326143139, new FileListEmitter(files, loading, fontSize, accent, onOpenFile, onCopyPath, 1), composer), composer, 12582918, 122);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            // The restart object receives the caller's changed value, not the bits assembled
            // above.
            recomposeScope.updateScope = new FileListBoxEmitter(files, onOpenFile, onCopyPath, loading, fontSize, accent, changed);
        }
    }

    /**
     * Shows text inside a card. The card receives onClick as its first argument, colours from
     * cardColors(true), and a content lambda that renders the text.
     */
    public static final void ErrorBanner(String text, Content onClick, Composer composer, int changed) {
        composer.startRestartGroup(1126336726);
        // Only text is compared. onClick's slot comes from the caller. Mask 0x13 with the expected
        // value 18 checks bit 0 and the low bits of both slots.
        int dirty = changed | (composer.changed(text) ? 4 : 2);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            CardKt.card(onClick, null, CardKt.cardColors(true, composer, 6, 2), 0.0F, false, null, 0L, 0L, 0L, null, null, null,
                    ComposableLambdas.composableLambda(710884408, new ErrorTextEmitter(0, text), composer), composer, 6, 8186);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // An InfoRow constructor that takes changed, 16, the text and onClick serves as the
            // restart object.
            endRestartGroup.updateScope = new InfoRow(changed, 16, text, onClick);
        }
    }

    /**
     * Shows an icon button that opens a dropdown menu. The open flag is a remembered boolean local
     * to this panel. The menu content receives every parameter except compilerState, together with
     * that flag. compilerState goes to the button icon.
     */
    public static final void CompileStatusPanel(long compilerState, boolean isCompiling, boolean lastSucceeded, boolean lastOutputTruncated, boolean pywalMode, StateHolder layoutTick, boolean mirrorOnSave,
            boolean projectMirrorReadMode, Content fileEdits, Content virtualDraftUri, Content pages, Content totalPages, Content scale, Content speak, Content isSpeaking, Content isPaused,
            Content sentenceIndex, Content runCourierRemoved, Content loadingCount, Content weightedAverageScore, Content tab1, StateHolder tab2, Composer composer, int changed) {
        composer.startRestartGroup(1082558090);
        // Twenty-two parameters need three dirty words: ten slots in dirty, ten in dirty1 and two
        // in dirty2. Only dirty includes the caller's changed bits.
        int dirty = changed | (composer.changed(compilerState) ? 4 : 2);
        dirty |= composer.changed(isCompiling) ? 32 : 16;
        dirty |= composer.changed(lastSucceeded) ? 256 : 128;
        dirty |= composer.changed(lastOutputTruncated) ? 2048 : 1024;
        dirty |= composer.changed(pywalMode) ? 16384 : 8192;
        dirty |= composer.changedInstance(layoutTick) ? 131072 : 65536;
        dirty |= composer.changed(mirrorOnSave) ? 1048576 : 524288;
        dirty |= composer.changed(projectMirrorReadMode) ? 8388608 : 4194304;
        dirty |= composer.changedInstance(fileEdits) ? 67108864 : 33554432;
        dirty |= composer.changedInstance(virtualDraftUri) ? 536870912 : 268435456;

        int dirty1 = (composer.changedInstance(pages) ? 4 : 2) | (composer.changedInstance(totalPages) ? 32 : 16) | (composer.changedInstance(scale) ? 256 : 128)
                | (composer.changedInstance(speak) ? 2048 : 1024) | (composer.changedInstance(isSpeaking) ? 16384 : 8192) | (composer.changedInstance(isPaused) ? 131072 : 65536)
                | (composer.changedInstance(sentenceIndex) ? 1048576 : 524288) | (composer.changedInstance(runCourierRemoved) ? 8388608 : 4194304)
                | (composer.changedInstance(loadingCount) ? 67108864 : 33554432) | (composer.changedInstance(weightedAverageScore) ? 536870912 : 268435456);

        // The negated tests give the same markers as the other lines. tab1 yields 2 or 4, and tab2
        // yields 16 or 32.
        int dirty2 = (!composer.changedInstance(tab1) ? 2 : 4) | (!composer.changedInstance(tab2) ? 16 : 32);

        // The body runs if any of the three words differs from its unchanged pattern. For example,
        // a new tab2 puts 32 instead of 16 into dirty2, so dirty2 & 0x13 becomes 2 instead of 18.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty1 & 0x12492493) != 306783378 || (dirty2 & 0x13) != 18)) {
            Object rememberedValue = composer.rememberedValue();
            Sentinel empty = Composers.Empty;
            if (rememberedValue == empty) {
                // The menu starts closed. The flag is kept in this composition slot, so it
                // survives later passes of the panel.
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            // The open and close actions below and the menu content all share this one state
            // object, so they see the same flag.
            MutableState menuExpanded = (MutableState) rememberedValue;
            MeasurePolicy layout = BoxKt.boxPolicy(AlignmentKt.TopStart, false);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext context = composer.currentCompositionLocalMap();
            Modifier modifierW = ComposeUtilsKt.materializeModifier(composer, Modifiers.EMPTY);
            NodeFactory factory = NodeSetters.factory;
            composer.startNodeFactoryGroup();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, NodeSetters.setMeasurePolicy, layout);
            Updater.set(composer, NodeSetters.setLocals, context);
            Updater.updateKeyHash(composer, keyHash, NodeSetters.setKeyHash);
            Updater.apply(composer, NodeSetters.reuseCheck);
            Updater.set(composer, NodeSetters.setModifier, modifierW);
            Object openMenu = composer.rememberedValue();
            if (openMenu == empty) {
                // The opener and the closer are Producer objects around the same flag, told apart
                // by codes 15 and 16. Remembering them gives the button and the menu the same
                // instance on every pass.
                openMenu = new Producer(menuExpanded, 15);
                composer.updateRememberedValue(openMenu);
            }
            // The button icon receives compilerState through AlphaEmitter mode 3.
            BackgroundKt.iconButton((Content) openMenu, null, false, null, null, ComposableLambdas.composableLambda(353481518, new AlphaEmitter(compilerState, 3, (byte) 0), composer), composer, 1572870, 62);
            // The current flag value decides whether the dropdown is shown on this pass.
            boolean expanded = (Boolean) menuExpanded.getValue();
            Object closeMenu = composer.rememberedValue();
            if (closeMenu == empty) {
                closeMenu = new Producer(menuExpanded, 16);
                composer.updateRememberedValue(closeMenu);
            }
            DropdownMenuKt.dropdownMenu(expanded, (Content) closeMenu, null, 0L, null, null, null, 0L, 0.0F,
                    ComposableLambdas.composableLambda(-2034815755,
                    new CompileStatusMenu(isCompiling, lastSucceeded, virtualDraftUri, pages, totalPages, scale, fileEdits, mirrorOnSave, speak, isSpeaking, isPaused, projectMirrorReadMode, sentenceIndex,
                    loadingCount, runCourierRemoved, tab2, lastOutputTruncated, layoutTick, pywalMode, weightedAverageScore, tab1, menuExpanded), composer), composer, 48);
            // Closes the box node that holds both the button and the dropdown.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            recomposeScope.updateScope = new CompileStatusEmitter(compilerState, isCompiling, lastSucceeded, lastOutputTruncated, pywalMode, layoutTick, mirrorOnSave, projectMirrorReadMode, fileEdits,
                    virtualDraftUri, pages, totalPages, scale, speak, isSpeaking, isPaused, sentenceIndex, runCourierRemoved, loadingCount, weightedAverageScore, tab1, tab2, changed);
        }
    }

    /**
     * Stores the boolean in the state as a boxed Boolean. setVisible and setActive further down
     * have the same body.
     */
    public static final void setBoolState(MutableState state, boolean value) {
        state.setValue(value);
    }

    /**
     * Fills a centred box with one of three things, checked in order. It shows the PDF view when
     * pdfFile is set, a progress row while isLoading is true, and placeholder text otherwise. A
     * present pdfFile wins even when isLoading is true.
     */
    public static final void PreviewPane(File pdfFile, int pageCount, boolean isLoading, boolean isCompiling, StateHolder pageProvider, Modifier modifier, Composer composer, int changed) {
        composer.startRestartGroup(-2146890375);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changedInstance(pdfFile) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // pageCount and isLoading use changed rather than changedInstance, so they are compared by
        // value.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(pageCount) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(isLoading) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(isCompiling) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changedInstance(pageProvider) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.changed(modifier) ? 131072 : 65536;
        }
        // 0x12493 with the expected value 74898 checks bit 0 and the six slots, from pdfFile
        // through modifier.
        if (composer.shouldExecute(dirty & 1, (0x12493 & dirty) != 74898)) {
            // The outer box centres its content, so the spinner row and the placeholder text sit
            // in the middle of the pane.
            MeasurePolicy layout = BoxKt.boxPolicy(AlignmentKt.Center, false);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext context = composer.currentCompositionLocalMap();
            Modifier modifierW = ComposeUtilsKt.materializeModifier(composer, modifier);
            NodeFactory factory = NodeSetters.factory;
            composer.startNodeFactoryGroup();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            // The node setters are kept in locals because the loading branch emits a second,
            // nested node with the same setters and factory.
            NodeSetter setMeasurePolicy = NodeSetters.setMeasurePolicy;
            Updater.set(composer, setMeasurePolicy, layout);
            NodeSetter setLocals = NodeSetters.setLocals;
            Updater.set(composer, setLocals, context);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = NodeSetters.setKeyHash;
            Updater.updateKeyHash(composer, keyHashValue, setKeyHash);
            NodeCallback reuseCheck = NodeSetters.reuseCheck;
            Updater.apply(composer, reuseCheck);
            NodeSetter setModifier = NodeSetters.setModifier;
            Updater.set(composer, setModifier, modifierW);
            if (pdfFile != null) {
                composer.startReplaceableGroup(-1106530426);
                // The PDF view gets pdfFile and pageCount in their own slots through dirty & 0x7e.
                // pageProvider moves from 8192 or 16384 down to the third slot: 16384 >> 6 is 256,
                // which falls inside 0x380.
                Scaffolds.pdfView(pdfFile, pageCount, pageProvider, null, composer, dirty >> 6 & 0x380 | dirty & 0x7e);
                composer.endGroup(false);
            } else if (isLoading) {
                composer.startReplaceableGroup(57482001);
                VerticalAlignment centerVertically = AlignmentKt.CenterVertically;
                Modifiers emptyModifier = Modifiers.EMPTY;
                // The progress row is padded through paddingSymmetric with 24 and 0 and centres
                // its children vertically.
                Modifier padded = ButtonsKt.paddingSymmetric(emptyModifier, 24.0F, 0.0F, 2);
                RowPolicy rowPolicy = RowPolicies.rowMeasurePolicy(Arrangements.Start, centerVertically, composer, 48);
                int rowKeyHash = Long.hashCode(composer.compositeKeyHash);
                CompositionContext rowContext = composer.currentCompositionLocalMap();
                // The nested row needs its own key hash and locals, read after its replaceable
                // group is opened, before its node is created.
                Modifier rowModifier = ComposeUtilsKt.materializeModifier(composer, padded);
                composer.startNodeFactoryGroup();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                Updater.set(composer, setMeasurePolicy, rowPolicy);
                Updater.set(composer, setLocals, rowContext);
                Updater.updateKeyHash(composer, rowKeyHash, setKeyHash);
                Updater.apply(composer, reuseCheck);
                Updater.set(composer, setModifier, rowModifier);
                CircularProgressIndicatorKt.circularProgress(null, 0L, 0.0F, 0L, 0, 0.0F, composer, 0, 63);
                // The message is shown only while compiling. When only isLoading is true, the row
                // holds just the spinner.
                if (isCompiling) {
                    composer.startReplaceableGroup(1530936417);
                    // A spacer 20 wide separates the spinner and the message.
                    StringResources.spacer(composer, SizeKt.width(emptyModifier, 20.0F));
                    String message = StringResources.stringResource(2131361905, composer);
                    TextStyle style = ((Typography) composer.consume(TypographyLocals.LocalTypography)).body;
                    // The message uses the body text style and the theme's onSurfaceVariant
                    // colour, and receives TextOverflowEmitter(3) in its overflow position.
                    TextKt.text(message, null, ((Colors) composer.consume(ThemeLocals.LocalColors)).onSurfaceVariant, 0L, null, null, 0L, new TextOverflowEmitter(3), 0L, 0, false, 0, 0, style, composer, 0,
                            0, 130042);
                } else {
                    // The non-compiling case opens an empty group with another key, keeping the
                    // endGroup count the same for both cases.
                    composer.startReplaceableGroup(1446132166);
                }
                // Three closes in sequence: first the compiling group, then the row node with
                // true, then the isLoading branch group. They mirror the opens above in reverse
                // order.
                composer.endGroup(false);
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startReplaceableGroup(58122709);
                // Shown when there is neither a PDF nor a load in progress. It has the same style
                // and colour as the compiling message, with null as overflow.
                String message = StringResources.stringResource(2131362006, composer);
                TextStyle style = ((Typography) composer.consume(TypographyLocals.LocalTypography)).body;
                TextKt.text(message, null, ((Colors) composer.consume(ThemeLocals.LocalColors)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131066);
                composer.endGroup(false);
            }
            // Closes the outer centred box after whichever branch ran.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope = new PreviewEmitter(pdfFile, pageCount, isLoading, isCompiling, pageProvider, modifier, changed);
        }
    }

    /**
     * Opens a settings dialog with two boolean states. They are seeded from statusBarHeightCache
     * and lastEvaluation only when first created, so later changes to those arguments do not reset
     * them. The body and trailing lambdas receive both the arguments and the states.
     */
    public static final void StatusBar(boolean statusBarHeightCache, boolean lastEvaluation, Content latestSchemeId, BiBlock cachedScrollBehaviorId, Composer composer, int changed) {
        composer.startRestartGroup(-12353309);
        // latestSchemeId is not compared. Its slot comes from the caller's bits, while the other
        // three parameters are compared here.
        int dirty = changed | (composer.changed(statusBarHeightCache) ? 4 : 2) | (composer.changed(lastEvaluation) ? 32 : 16) | (composer.changedInstance(cachedScrollBehaviorId) ? 2048 : 1024);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            Object rememberedValue = composer.rememberedValue();
            Sentinel empty = Composers.Empty;
            if (rememberedValue == empty) {
                // The initial value is read only on the pass that creates the slot. Afterwards the
                // remembered state holds whatever was last written to it.
                rememberedValue = SnapshotStateKt.mutableStateOf(statusBarHeightCache);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState hcState = (MutableState) rememberedValue;
            Object rememberedValue2 = composer.rememberedValue();
            if (rememberedValue2 == empty) {
                rememberedValue2 = SnapshotStateKt.mutableStateOf(lastEvaluation);
                composer.updateRememberedValue(rememberedValue2);
            }
            MutableState rcState = (MutableState) rememberedValue2;
            // StatusBarTrailing is used both as a dialog lambda and, through another constructor,
            // as the restart object.
            Scaffolds.alertDialog(latestSchemeId, ComposableLambdas.composableLambda(1052149035, new StatusBarBody(cachedScrollBehaviorId, statusBarHeightCache, lastEvaluation, hcState, rcState), composer), null,
                    ComposableLambdas.composableLambda(1913982637, new Wrapper(latestSchemeId, 5, (byte) 0), composer), null, ButtonsKt.settingsTitle,
                    ComposableLambdas.composableLambda(-1088234256, new StatusBarTrailing(statusBarHeightCache, lastEvaluation, hcState, rcState), composer), null, 0L, 0L, 0L, 0L, null, composer, 1772598, 16276);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope = new StatusBarTrailing(statusBarHeightCache, lastEvaluation, latestSchemeId, cachedScrollBehaviorId, changed);
        }
    }

    /**
     * Draws a full-width strip, 12 high, in the surfaceContainer colour that can be dragged
     * horizontally, with a small centred handle. Drag handling goes through an ActionRowSlot built
     * around onReplaceChanged.
     */
    public static final void ActionRow(StateHolder onReplaceChanged, Composer composer, int changed) {
        composer.startRestartGroup(1794961549);
        int dirty = (composer.changedInstance(onReplaceChanged) ? 4 : 2) | changed;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            Modifier modifier = SizeKt.height(SizeKt.fillMaxWidth, 12.0F);
            LocalKey colorsKey = ThemeLocals.LocalColors;
            Modifier modifier2 = ColorKt.background(modifier, ((Colors) composer.consume(colorsKey)).surfaceContainer, ColorKt.RectangleShape);
            // invalid is true when onReplaceChanged's slot reads 4, meaning it differs from last
            // time. That forces a new ActionRowSlot. Otherwise the stored slot is reused.
            boolean invalid = (dirty & 0xe) == 4;
            Object rememberedValue = composer.rememberedValue();
            Sentinel empty = Composers.Empty;
            if (invalid || rememberedValue == empty) {
                rememberedValue = new ActionRowSlot(3, onReplaceChanged);
                composer.updateRememberedValue(rememberedValue);
            }
            StateHolder onDrag = (StateHolder) rememberedValue;
            DraggableConfig defaults = DraggableKt.DEFAULTS;
            // The scroll handler below is created only once, so it reaches the drag callback
            // through this updated state. If it held onDrag directly, it would keep the first
            // ActionRowSlot after onReplaceChanged changes.
            MutableState latestOnDrag = SnapshotStateKt.rememberUpdatedState(onDrag, composer);
            Object scrollableState = composer.rememberedValue();
            if (scrollableState == empty) {
                // ScrollAdapter gets code 14 and the updated state. The resulting ScrollHandler is
                // what draggable receives as its state.
                ScrollAdapter scrollAdapter = new ScrollAdapter(latestOnDrag, 14);
                ScrollHandler scrollHandler = new ScrollHandler(scrollAdapter);
                composer.updateRememberedValue(scrollHandler);
                scrollableState = scrollHandler;
            }
            // Drag is enabled only along the horizontal axis of the background strip.
            Modifier modifier3 = DraggableKt.draggable(modifier2, (ScrollOwner) scrollableState, Orientation.Horizontal, false, false, null, 252);
            MeasurePolicy measurePolicy = BoxKt.boxPolicy(AlignmentKt.Center, false);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionContext compositionContext = composer.currentCompositionLocalMap();
            Modifier modifier5 = ComposeUtilsKt.materializeModifier(composer, modifier3);
            NodeFactory factory = NodeSetters.factory;
            composer.startNodeFactoryGroup();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updater.set(composer, NodeSetters.setMeasurePolicy, measurePolicy);
            Updater.set(composer, NodeSetters.setLocals, compositionContext);
            Updater.updateKeyHash(composer, keyHash, NodeSetters.setKeyHash);
            Updater.apply(composer, NodeSetters.reuseCheck);
            Updater.set(composer, NodeSetters.setModifier, modifier5);
            // Drag handle
            BoxKt.box(ColorKt.background(SizeKt.height(SizeKt.width(Modifiers.EMPTY, 36.0F), 4.0F), Color.withAlpha(0.5F, ((Colors) composer.consume(colorsKey)).onSurfaceVariant),
                    RoundedCornerKt.rounded(2.0F)), composer, 0);
            // The handle above is 36 by 4, with corners rounded at 2, in onSurfaceVariant at half
            // alpha. This line closes the box node around it.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope = new ActionRowEmitter(changed, onReplaceChanged);
        }
    }

    /**
     * Creates the whole editor screen. It remembers each piece of screen state once, wires effects
     * and document launchers to those holders, and emits a modal drawer whose drawer and main
     * content lambdas receive them. Most holders are created only on the first pass, so later
     * passes reuse the same instances.
     */
    public static final void EditorRoot(Context2 layoutInfo, StateHolder shouldHighlight, StateHolder directoryStack, Composer composer, int changed) {
        composer.startRestartGroup(1512851544);
        int dirty = changed | (composer.changed(layoutInfo) ? 4 : 2) | (composer.changedInstance(shouldHighlight) ? 32 : 16) | (composer.changedInstance(directoryStack) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            Context context = (Context) composer.consume(CompositionLocals.LocalContext);
            // The slots here carry no keys, so stored objects pair with these blocks by call
            // order. Inserting or reordering a block changes which stored object each one
            // receives.
            Object rememberedValue = composer.rememberedValue();
            Sentinel empty = Composers.Empty;
            if (rememberedValue == empty) {
                // One coroutine scope per composition. The compile, save and snackbar helpers
                // below take this scope from their callers.
                rememberedValue = EffectsKt.newCoroutineScope(composer);
                composer.updateRememberedValue(rememberedValue);
            }
            CoroutineScope scope = (CoroutineScope) rememberedValue;
            // Dark mode is read from the night bits of uiMode: masking with 0x30 and comparing
            // with 32 matches UI_MODE_NIGHT_YES.
            boolean isDarkTheme = (((Configuration) composer.consume(CompositionLocals.LocalConfiguration)).uiMode & 0x30) == 32;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // One CompileState instance is shared by the launchers, the drawer, the main
                // content and the compile and save helpers.
                rememberedValue = new CompileState();
                composer.updateRememberedValue(rememberedValue);
            }
            CompileState compileState = (CompileState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // An insertion-ordered set handed to the compile effect, the action binder and the
                // main content. Because it is remembered, its contents persist across passes.
                rememberedValue = new LinkedHashSet<>();
                composer.updateRememberedValue(rememberedValue);
            }
            Set dialoguesSeen = (Set) rememberedValue;

            // Restore the draft kept from the previous session
            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // The draft text comes from draft.tex in the app's files directory, and its
                // metadata from the draft preferences. This block runs only while the slot is
                // empty.
                File file = new File(context.getFilesDir(), "draft.tex");
                if (file.exists()) {
                    Object content;
                    try {
                        content = FilesKt.readText(file);
                    } catch (Throwable e) {
                        content = new ResultFailure(e);
                    }
                    // A read failure drops the draft: the ResultFailure becomes null, and the
                    // branch below stores null.
                    String contentToSave = (String) (content instanceof ResultFailure ? null : content);
                    if (contentToSave != null) {
                        SharedPreferences prefs = context.getSharedPreferences("draft", 0);
                        String string = prefs.getString("uri", null);
                        // A missing uri preference leaves sourceDocumentUri null. The name
                        // defaults to null and canWrite defaults to false.
                        Uri sourceDocumentUri = string != null ? Uri.parse(string) : null;
                        rememberedValue = new DraftState(contentToSave, sourceDocumentUri, prefs.getString("name", null), prefs.getBoolean("canWrite", false));
                    } else {
                        rememberedValue = null;
                    }
                } else {
                    rememberedValue = null;
                }
                // null is stored as well, so later passes see null instead of the Empty sentinel
                // and do not read the file again.
                composer.updateRememberedValue(rememberedValue);
            }
            DraftState savedDraft = (DraftState) rememberedValue;
            // Without a draft, the editor starts from the German sample when the platform language
            // is de, and from the English sample otherwise.
            String initialText = savedDraft != null ? savedDraft.text : PlatformKt.isLanguage("de") ? sampleTextDe : EditorScreens.sampleTextEn;
            int sizeClass = layoutInfo.sizeClass;
            Set allSizeClasses = SizeClasses.values;
            boolean isExpanded;
            // Size class 2 counts as expanded and 0 as compact. Any other value is neither.
            if (sizeClass == 2) {
                isExpanded = true;
            } else {
                isExpanded = false;
            }
            boolean isCompact = sizeClass == 0;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState editorRef = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState isCompiling = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = context.getSharedPreferences("app", 0);
                composer.updateRememberedValue(rememberedValue);
            }
            SharedPreferences appPrefs = (SharedPreferences) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // compiledOnce, autoCompile and continueOnErrors are seeded from the app
                // preferences with defaults false, true and false. The states are created once, so
                // a preference written later is not read back here.
                rememberedValue = SnapshotStateKt.mutableStateOf(appPrefs.getBoolean("compiledOnce", false));
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState compiledOnce = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState pdfFile = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // The page index starts at the first page, 0.
                rememberedValue = new MutableIntState(0);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableIntState pageIndex = (MutableIntState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState logState = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState errorState = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            // The same EmptyList instance seeds diagnostics, outlineEntries, logLines,
            // projectFiles and projectFolders.
            EmptyList emptyList = EmptyList.INSTANCE;
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(emptyList);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState diagnostics = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // The panel starts on the Editor tab. selectPage below switches back to this tab
                // when jumping to a diagnostic.
                rememberedValue = SnapshotStateKt.mutableStateOf(PanelTab.Editor);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState selectedTab = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(appPrefs.getBoolean("autoCompile", true));
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState autoCompile = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new MutableIntState(0);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableIntState editVersion = (MutableIntState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(appPrefs.getBoolean("continueOnErrors", false));
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState continueOnErrors = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // The split fraction starts at 0.5 and is handed to the main content.
                rememberedValue = new MutableFloatState(0.5F);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableFloatState splitFraction = (MutableFloatState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState settingsOpen = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState aboutOpen = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState helpOpen = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState logOpen = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(emptyList);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState logLines = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new ContextHelper(context);
                composer.updateRememberedValue(rememberedValue);
            }
            ContextHelper helper = (ContextHelper) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showNewFileDialog = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showInputDialog = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf("");
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState inputDialogText = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState replaceVisible = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showOutline = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(emptyList);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState outlineEntries = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState searchVisible = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf("");
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState searchQuery = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf("");
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState replaceText = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // matchCase starts as true, and useRegex just below starts as false.
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.TRUE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState matchCase = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState useRegex = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new MutableIntState(0);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableIntState searchMatchIndex = (MutableIntState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // searchMatchCount uses -1 for no active query, which is distinct from 0 matches.
                // resetSearch and updateSearchMatches restore the same pair of 0 and -1.
                rememberedValue = new MutableIntState(-1);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableIntState searchMatchCount = (MutableIntState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState searchFocusRequested = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf("");
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState compileOutput = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showCloseConfirm = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showSaveAsPrompt = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState showDiscardPrompt = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState compileJob = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new MutableIntState(0);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableIntState errorIndex = (MutableIntState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState documentName = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState documentUri = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState canWriteDocument = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState documentDirty = (MutableState) rememberedValue;

            // The drawer state is read again further down to decide whether the drawer is open.
            DrawerState drawerState = DrawerKt.rememberDrawerState(composer);

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // Project data is kept in its own preference file, separate from the app and draft
                // files. The loader and the project-pick handler both receive it.
                rememberedValue = context.getSharedPreferences("project", 0);
                composer.updateRememberedValue(rememberedValue);
            }
            SharedPreferences projectPrefs = (SharedPreferences) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState projectRootUri = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState projectLoading = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState projectIndex = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(emptyList);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState projectFiles = (MutableState) rememberedValue;

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(emptyList);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState projectFolders = (MutableState) rememberedValue;

            boolean loaderInvalid = composer.changedInstance(context) | composer.changedInstance(projectPrefs) | composer.changedInstance(savedDraft);
            rememberedValue = composer.rememberedValue();
            if (loaderInvalid || rememberedValue == empty) {
                // The project loader is rebuilt when context, projectPrefs or the restored draft
                // instance changes. It receives the project and document holders and the draft.
                rememberedValue = new SafTreeUriLoader(context, projectPrefs, savedDraft, projectRootUri, projectLoading, projectIndex, projectFolders, documentUri, documentName, canWriteDocument,
                        documentDirty, null);
                composer.updateRememberedValue(rememberedValue);
            }
            BiBlock projectLoader = (BiBlock) rememberedValue;
            UnitValue unit = UnitValue.INSTANCE;
            // Launched with the Unit key, so the key stays the same on every pass.
            EffectsKt.launchedEffect(composer, projectLoader, unit);

            // (dirty & 0x70) == 32 means shouldHighlight was reported as changed, which rebuilds
            // the disposable slot with the editor and document holders.
            boolean disposeInvalid = (dirty & 0x70) == 32 | composer.changedInstance(context);
            rememberedValue = composer.rememberedValue();
            if (disposeInvalid || rememberedValue == empty) {
                rememberedValue = new DisposableSlot(shouldHighlight, editorRef, context, documentName, documentUri, canWriteDocument, 1);
                composer.updateRememberedValue(rememberedValue);
            }
            EffectsKt.disposableEffect(unit, (StateHolder) rememberedValue, composer);

            CodeEditor editor = (CodeEditor) editorRef.getValue();
            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new SearchSync(editorRef, searchMatchIndex, searchMatchCount, null, 3);
                composer.updateRememberedValue(rememberedValue);
            }
            // Keyed by the current editor, so putting a new CodeEditor into editorRef gives the
            // search sync a new key.
            EffectsKt.launchedEffect(composer, (BiBlock) rememberedValue, editor);

            Object[] searchKeys = new Object[5];
            // The five keys are the query, both search options, the toolbar visibility and the
            // editor. A change in any of them stores a fresh EffectTask around the remembered
            // searchTask.
            searchKeys[0] = (String) searchQuery.getValue();
            searchKeys[1] = (Boolean) matchCase.getValue();
            searchKeys[2] = (Boolean) useRegex.getValue();
            searchKeys[3] = (Boolean) searchVisible.getValue();
            searchKeys[4] = (CodeEditor) editorRef.getValue();
            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new Wrapper2(editorRef, searchVisible, searchQuery, matchCase, useRegex, searchFocusRequested, searchMatchIndex, searchMatchCount, null);
                composer.updateRememberedValue(rememberedValue);
            }
            BiBlock searchTask = (BiBlock) rememberedValue;
            EffectContext effectContext = composer.applyCoroutineContext;
            Object[] keys = Arrays.copyOf(searchKeys, 5);
            boolean keysChanged = false;
            for (Object key : keys) {
                // |= evaluates every composer.changed call, so all five keys are compared even
                // after one is found changed.
                keysChanged |= composer.changed(key);
            }
            Object effectValue = composer.rememberedValue();
            if (keysChanged || effectValue == empty) {
                composer.updateRememberedValue(new EffectTask(effectContext, searchTask));
            }

            // OpenContract codes 0 and 1 select two contract kinds. Results for 0 go to
            // OpenResultHandler, and results for 1 go to ProjectPickHandler.
            OpenContract openContract = new OpenContract(0);
            boolean openInvalid = composer.changedInstance(context) | composer.changedInstance(scope);
            rememberedValue = composer.rememberedValue();
            if (openInvalid || rememberedValue == empty) {
                rememberedValue = new OpenResultHandler(context, scope, canWriteDocument, projectRootUri, documentDirty, compileState, editorRef, documentName, documentUri);
                composer.updateRememberedValue(rememberedValue);
            }
            ResultLauncher openLauncher = ColorKt.rememberLauncher(openContract, (StateHolder) rememberedValue, composer);

            OpenContract projectContract = new OpenContract(1);
            boolean projectInvalid = composer.changedInstance(context) | composer.changedInstance(projectPrefs) | composer.changedInstance(scope);
            rememberedValue = composer.rememberedValue();
            if (projectInvalid || rememberedValue == empty) {
                rememberedValue = new ProjectPickHandler(context, projectPrefs, scope, projectLoading, projectRootUri, projectFiles, projectIndex, projectFolders);
                composer.updateRememberedValue(rememberedValue);
            }
            ResultLauncher projectLauncher = ColorKt.rememberLauncher(projectContract, (StateHolder) rememberedValue, composer);

            // Two create-document launchers are registered, for the MIME types text/x-tex and
            // application/pdf. The first result goes to an OpenResultHandler built with another
            // argument order. The second goes to PdfExportHandler along with pdfFile.
            CreateDocumentContract texContract = new CreateDocumentContract("text/x-tex");
            boolean createInvalid = composer.changedInstance(context) | composer.changedInstance(scope);
            rememberedValue = composer.rememberedValue();
            if (createInvalid || rememberedValue == empty) {
                rememberedValue = new OpenResultHandler(context, scope, editorRef, canWriteDocument, projectRootUri, documentDirty, compileState, documentName, documentUri);
                composer.updateRememberedValue(rememberedValue);
            }
            ResultLauncher createLauncher = ColorKt.rememberLauncher(texContract, (StateHolder) rememberedValue, composer);

            CreateDocumentContract pdfContract = new CreateDocumentContract("application/pdf");
            boolean pdfInvalid = composer.changedInstance(scope) | composer.changedInstance(context);
            rememberedValue = composer.rememberedValue();
            if (pdfInvalid || rememberedValue == empty) {
                rememberedValue = new PdfExportHandler(scope, pdfFile, context, compileState, 5);
                composer.updateRememberedValue(rememberedValue);
            }
            ResultLauncher pdfExportLauncher = ColorKt.rememberLauncher(pdfContract, (StateHolder) rememberedValue, composer);

            // The auto-compile effect is keyed by editVersion and autoCompile, so bumping the
            // version or toggling the flag gives it new keys. The task itself is rebuilt when
            // scope, context, isExpanded, dialoguesSeen or appPrefs change.
            Integer editVersionValue = editVersion.getIntValue();
            Boolean autoCompileValue = (Boolean) autoCompile.getValue();
            boolean compileInvalid = composer.changedInstance(scope) | composer.changedInstance(context) | composer.changed(isExpanded) | composer.changedInstance(dialoguesSeen)
                    | composer.changedInstance(appPrefs);
            rememberedValue = composer.rememberedValue();
            if (compileInvalid || rememberedValue == empty) {
                rememberedValue = new AutoCompileEffect(autoCompile, editVersion, isCompiling, scope, editorRef, context, isExpanded, appPrefs, projectRootUri, documentDirty, documentName,
                        continueOnErrors, compileOutput, diagnostics, errorIndex, pdfFile, logState, errorState, pageIndex, selectedTab, dialoguesSeen, compileState, compiledOnce, compileJob, null);
                composer.updateRememberedValue(rememberedValue);
            }
            EffectsKt.launchedEffect2(editVersionValue, autoCompileValue, (BiBlock) rememberedValue, composer);

            List diagnosticsValue = (List) diagnostics.getValue();
            CodeEditor editorValue = (CodeEditor) editorRef.getValue();
            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                rememberedValue = new DiagnosticsEffect(editorRef, diagnostics, null, 3);
                composer.updateRememberedValue(rememberedValue);
            }
            // Diagnostics are applied under two keys, the list and the editor, so either a new
            // list or a new editor changes them.
            EffectsKt.launchedEffect2(diagnosticsValue, editorValue, (BiBlock) rememberedValue, composer);

            rememberedValue = composer.rememberedValue();
            if (rememberedValue == empty) {
                // The tab selector is created once with the selected-tab and editor holders and
                // passed to the main content.
                rememberedValue = new TabSelector(selectedTab, editorRef, 0);
                composer.updateRememberedValue(rememberedValue);
            }
            StateHolder selectTab = (StateHolder) rememberedValue;

            boolean panelInvalid = composer.changedInstance(scope) | composer.changedInstance(context);
            rememberedValue = composer.rememberedValue();
            if (panelInvalid || rememberedValue == empty) {
                // The panel handler is rebuilt only when scope or context changes. It shares
                // errorState, logState and compileState with the compile effect.
                rememberedValue = new PanelActionHandler(scope, errorState, logState, selectedTab, editorRef, compileState, context);
                composer.updateRememberedValue(rememberedValue);
            }
            StateHolder panelAction = (StateHolder) rememberedValue;

            boolean dialogInvalid = composer.changedInstance(context);
            rememberedValue = composer.rememberedValue();
            if (dialogInvalid || rememberedValue == empty) {
                rememberedValue = new TextDialogHandler(context, inputDialogText, showInputDialog, 13);
                composer.updateRememberedValue(rememberedValue);
            }
            StateHolder inputDialogAction = (StateHolder) rememberedValue;

            // directoryFlags == 256 means the directoryStack slot reads changed. That rebuilds
            // both the ActionBinder and the disposable ActionRowSlot below.
            int directoryFlags = dirty & 0x380;
            boolean actionsInvalid = directoryFlags == 256 | composer.changedInstance(scope) | composer.changedInstance(context) | composer.changedInstance(createLauncher)
                    | composer.changedInstance(openLauncher) | composer.changed(isExpanded) | composer.changedInstance(dialoguesSeen) | composer.changedInstance(appPrefs);
            rememberedValue = composer.rememberedValue();
            if (actionsInvalid || rememberedValue == empty) {
                rememberedValue = new ActionBinder(directoryStack, isCompiling, scope, createLauncher, editorRef, documentName, canWriteDocument, context, documentUri, compileState, openLauncher,
                        searchVisible, searchFocusRequested, searchMatchIndex, searchMatchCount, replaceVisible, isExpanded, appPrefs, projectRootUri, documentDirty, continueOnErrors, compileOutput,
                        diagnostics, errorIndex, pdfFile, logState, errorState, pageIndex, selectedTab, dialoguesSeen, compiledOnce, compileJob);
                composer.updateRememberedValue(rememberedValue);
            }
            // The ActionBinder receives both launchers, the search and compile holders and
            // directoryStack. It is passed to sideEffect rather than launched on the scope.
            EffectsKt.sideEffect((Content) rememberedValue, composer);

            boolean directoryStackChanged = directoryFlags == 256;
            rememberedValue = composer.rememberedValue();
            if (directoryStackChanged || rememberedValue == empty) {
                rememberedValue = new ActionRowSlot(4, directoryStack);
                composer.updateRememberedValue(rememberedValue);
            }
            EffectsKt.disposableEffect(unit, (StateHolder) rememberedValue, composer);

            // drawerOpen is derived from the swipe state's current value on each pass and is
            // passed alongside drawerState.
            boolean drawerOpen = (DrawerValue) drawerState.swipeState.currentValue.getValue() == DrawerValue.Open;
            // The drawer content gets the project launcher and project holders. The main content
            // gets nearly all remembered state plus initialText, the tab selector, the dialog and
            // panel handlers, and the split fraction.
            DrawerKt.modalDrawer(ComposableLambdas.composableLambda(-625493647,
                    new DrawerContent(projectLauncher, scope, context, drawerState, projectIndex, projectFiles, projectFolders, documentName, projectRootUri, compileState, editorRef, documentUri,
                    projectLoading, canWriteDocument, documentDirty), composer), null, drawerState, drawerOpen, 0L,
                    ComposableLambdas.composableLambda(283172598,
                    new MainContent(context, scope, helper, isCompact, appPrefs, drawerState, openLauncher, createLauncher, pdfExportLauncher, isExpanded, dialoguesSeen, documentUri, isCompiling,
                    autoCompile, continueOnErrors, editorRef, documentName, canWriteDocument, documentDirty, compileState, pdfFile, showSaveAsPrompt, searchVisible, searchFocusRequested,
                    searchMatchIndex, searchMatchCount, replaceVisible, outlineEntries, showOutline, inputDialogText, showInputDialog, showCloseConfirm, compileOutput, showNewFileDialog,
                    showDiscardPrompt, projectRootUri, diagnostics, errorIndex, logState, errorState, pageIndex, selectedTab, compiledOnce, compileJob, isDarkTheme, searchQuery, replaceText,
                    matchCase, useRegex, settingsOpen, initialText, selectTab, inputDialogAction, editVersion, panelAction, splitFraction, aboutOpen, helpOpen, logLines, logOpen), composer),
                    composer, 196614);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart object gets the original arguments, the caller's changed value and code
            // 7.
            endRestartGroup.updateScope = new EditorRootEmitter(layoutInfo, shouldHighlight, directoryStack, changed, 7);
        }
    }

    /**
     * Hides search and replace and returns the counters to the no-query pair 0 and -1. The
     * editor's search is cleared only when an editor is attached, but the states are reset either
     * way.
     */
    public static final void resetSearch(MutableState editorRef, MutableState searchVisible, MutableState replaceVisible, MutableIntState matchIndex, MutableIntState matchCount) {
        CodeEditor editor = (CodeEditor) editorRef.getValue();
        if (editor != null) {
            StringResources.clearSearch(editor);
        }
        Boolean off = Boolean.FALSE;
        searchVisible.setValue(off);
        replaceVisible.setValue(off);
        matchIndex.setIntValue(0);
        matchCount.setIntValue(-1);
    }

    /**
     * Moves to a diagnostic by index, with wrap-around, switches to the Editor tab and jumps to
     * the diagnostic's line. With an empty diagnostics list, nothing changes.
     */
    public static final void selectPage(int index, MutableState diagnostics, MutableState selectedTab, MutableState editorRef, MutableIntState selectedIndex) {
        if (!((List) diagnostics.getValue()).isEmpty()) {
            // Java's % keeps the sign of the dividend, so the size is added before the second % to
            // fold negatives back in. With 3 entries, index -1 gives remainder -1 and (3 + -1) % 3
            // = 2, the last entry. Index 4 gives 1.
            int remainder = index % ((List) diagnostics.getValue()).size();
            // Wrap negative indices around to the end of the list
            int wrapped = (((List) diagnostics.getValue()).size() + remainder) % ((List) diagnostics.getValue()).size();
            selectedIndex.setIntValue(wrapped);
            selectedTab.setValue(PanelTab.Editor);
            // A diagnostic without a line is still selected and the tab still switches, but the
            // editor does not move. The editor also stays put when none is attached.
            Number line = ((Diagnostic) ((List) diagnostics.getValue()).get(wrapped)).line;
            if (line != null) {
                int lineNumber = line.intValue();
                CodeEditor editor = (CodeEditor) editorRef.getValue();
                if (editor != null) {
                    StringResources.goToLine(editor, lineNumber);
                }
            }
        }
    }

    public static final void setVisible(MutableState state, boolean value) {
        state.setValue(value);
    }

    public static final void setActive(MutableState state, boolean value) {
        state.setValue(value);
    }

    /**
     * Unboxes the state's value. The state must hold a non-null Boolean, otherwise unboxing throws
     * a NullPointerException.
     */
    public static final boolean readFlag(MutableState state) {
        return (Boolean) state.getValue();
    }

    /**
     * Refreshes the search counters from the editor's searcher. Without an editor, both counters
     * keep their values.
     */
    public static final void updateSearchMatches(MutableState editorRef, MutableIntState matchIndex, MutableIntState matchCount) {
        CodeEditor editor = (CodeEditor) editorRef.getValue();
        if (editor == null) {
            return;
        }
        boolean hasQuery = editor.getSearcher().hasQuery();
        int index = 0;
        if (hasQuery) {
            Searcher searcher = editor.getSearcher();
            // update is called before the selection and the match count are read.
            searcher.update();
            if (searcher.hasSelection()) {
                MatchPosition match = searcher.currentMatch;
                if (match != null) {
                    // Only a selected match with a current position supplies the index. Otherwise
                    // the index stays 0, while the count still comes from the searcher.
                    index = match.index;
                }
            }
            matchIndex.setIntValue(index);
            matchCount.setIntValue(editor.getSearcher().matchCount());
            return;
        }
        // No query: reset to the same 0 and -1 pair that resetSearch uses.
        matchIndex.setIntValue(0);
        matchCount.setIntValue(-1);
    }

    /**
     * Starts one compile of the editor text unless one is already running. The text is copied to a
     * String before the launch, so edits made during the compile do not change what is compiled.
     */
    public static final void startCompile(CoroutineScope scope, MutableState editorRef, MutableState isCompiling, Context context, boolean isExpanded, SharedPreferences appPrefs,
            MutableState projectRootUri, MutableState documentDirty, MutableState documentName, MutableState continueOnErrors, MutableState compileOutput, MutableState diagnostics,
            MutableIntState errorIndex, MutableState pdfFile, MutableState logState, MutableState errorState, MutableIntState pageIndex, MutableState selectedTab, Set dialoguesSeen,
            CompileState compileState, MutableState compiledOnce, MutableState compileJob, boolean force) {
        CodeEditor editor = (CodeEditor) editorRef.getValue();
        EditorText text;
        String source;
        if (editor != null && (text = editor.getText()) != null) {
            source = text.toString();
        } else {
            source = null;
        }
        // isCompiling is set before launching, so a second call that arrives before the task
        // finishes sees true and returns. The CompileTask receives the same holder.
        if (source != null && !readFlag(isCompiling)) {
            isCompiling.setValue(Boolean.TRUE);
            // The launched job is stored in compileJob, replacing any earlier value. force is
            // passed to the task unchanged.
            compileJob.setValue(ColorKt.launch(scope, null,
                    new CompileTask(context, source, force, isExpanded, scope, appPrefs, projectRootUri, documentDirty, documentName, continueOnErrors, compileOutput, diagnostics, errorIndex,
                    pdfFile, logState, errorState, pageIndex, selectedTab, dialoguesSeen, compileState, isCompiling, compiledOnce, null), 3));
        }
    }

    /**
     * Writes the editor text to the current document when it has a uri and canWriteDocument is
     * true. Otherwise it opens the create-document launcher with a suggested name. With no editor
     * or no text, it does nothing.
     */
    public static final void saveDocument(CoroutineScope scope, ResultLauncher createLauncher, MutableState editorRef, MutableState documentUri, MutableState canWriteDocument, Context context,
            MutableState documentName, CompileState compileState) {
        CodeEditor editor = (CodeEditor) editorRef.getValue();
        if (editor != null) {
            EditorText text = editor.getText();
            if (text != null) {
                String source = text.toString();
                Uri uri = (Uri) documentUri.getValue();
                if (uri != null && (Boolean) canWriteDocument.getValue()) {
                    // The save runs on the given scope, and this method returns at once without
                    // waiting for it.
                    ColorKt.launch(scope, null, new SaveTask(context, uri, source, documentName, compileState, scope, canWriteDocument, null), 3);
                    return;
                }
                // No writable target yet: let the user pick one
                String name = (String) documentName.getValue();
                // The suggested file name falls back to dokument.tex when no document name is
                // known.
                createLauncher.launch(name == null ? "dokument.tex" : name);
            }
        }
    }

    /**
     * Shows an icon button whose content lambda receives the icon, the text and the accent colour.
     * onClick is the button's first argument, and isMulticolor is its third.
     */
    public static final void InfoCard(Painter icon, String text, boolean isMulticolor, long accent, Content onClick, Composer composer, int changed) {
        composer.startRestartGroup(-961760590);
        int dirty = (composer.changed(icon) ? 4 : 2) | changed | (composer.changed(text) ? 32 : 16);
        // isMulticolor is compared only if the caller left its slot bits at zero. accent and
        // onClick are compared on every call.
        int dirty1 = ((changed & 0x180) == 0 ? dirty | (composer.changed(isMulticolor) ? 256 : 128) : dirty) | (composer.changed(accent) ? 2048 : 1024)
                | (composer.changedInstance(onClick) ? 16384 : 8192);
        // 0x2493 checks bit 0 and the low bit of five slots. 9362 is the all-unchanged value.
        if (composer.shouldExecute(dirty1 & 1, (dirty1 & 0x2493) != 9362)) {
            // Bits for the button: onClick moves from 8192 or 16384 down to slot 0, since 16384 >>
            // 12 is 4. isMulticolor stays in the third slot through & 0x380.
            BackgroundKt.iconButton(onClick, null, isMulticolor, null, null, ComposableLambdas.composableLambda(1712937040, new InfoEmitter(icon, text, accent), composer), composer,
                    dirty1 >> 12 & 0xe | 0x180000 | dirty1 & 0x380, 58);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope = new InfoCardEmitter(icon, text, isMulticolor, accent, onClick, changed);
        }
    }

    /**
     * Draws a rectangle 24 wide and 1 high in the accent colour at 30 percent alpha, with
     * paddingSymmetric values of 4 and 0 applied first.
     */
    public static final void Divider(long accent, Composer composer, int changed) {
        composer.startRestartGroup(1185317983);
        int dirty = (composer.changed(accent) ? 4 : 2) | changed;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            BoxKt.box(ColorKt.background(SizeKt.height(SizeKt.width(ButtonsKt.paddingSymmetric(Modifiers.EMPTY, 4.0F, 0.0F, 2), 24.0F), 1.0F), Color.withAlpha(0.3F, accent), ColorKt.RectangleShape),
                    composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // AlphaEmitter is reused as the restart object, holding accent and the caller's
            // changed value.
            endRestartGroup.updateScope = new AlphaEmitter(accent, changed);
        }
    }

    /**
     * Dismisses the status currently held in compileState.current, if there is one, then launches
     * a SnackbarCoroutine with durationKey on the given scope.
     */
    public static final void resetSnackbar(CompileState compileState, CoroutineScope scope, String durationKey) {
        LoadStatus snackbarState = (LoadStatus) compileState.current.getValue();
        if (snackbarState != null) {
            snackbarState.dismiss();
        }
        // The dismissal above finishes before this launch, so the previous status is already
        // dismissed when the new coroutine starts.
        ColorKt.launch(scope, null, new SnackbarCoroutine(compileState, durationKey, null, 1), 3);
    }
}
