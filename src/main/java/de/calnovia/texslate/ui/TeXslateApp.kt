package de.calnovia.texslate.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab as TabItem
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.calnovia.texslate.R
import de.calnovia.texslate.compile.Diagnostic
import de.calnovia.texslate.compile.FontLocator
import de.calnovia.texslate.editor.goToLine
import de.calnovia.texslate.storage.ProjectEntry
import de.calnovia.texslate.storage.ProjectStore
import de.calnovia.texslate.synctex.PdfPoint
import de.calnovia.texslate.synctex.SyncTexIndex
import io.github.rosemoe.sora.event.ContentChangeEvent
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticRegion
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BiberJobSetup
import unnamed.SafTreeUriLoader

/** The two panes of the compact layout. */
enum class Tab { Editor, Preview }

/** The draft kept from the previous session: its text and the document it belongs to. */
data class DraftState(val text: String, val uri: Uri?, val name: String?, val canWrite: Boolean)

// %3A is the encoded colon, so the document ID reads primary:Documents on the
// external-storage documents provider.
internal val documentsUri: Uri =
    Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments")

/** True when the device language is [language]. */
fun isLanguage(language: String): Boolean = Locale.getDefault().language == language

/** Reads filesDir/draft.tex and the "draft" preferences; any read failure gives no draft. */
internal fun readDraft(context: Context): DraftState? {
    val file = File(context.filesDir, "draft.tex")
    if (!file.exists()) return null
    val text = runCatching { file.readText() }.getOrNull() ?: return null
    val prefs = context.getSharedPreferences("draft", Context.MODE_PRIVATE)
    return DraftState(
        text,
        prefs.getString("uri", null)?.let(Uri::parse),
        prefs.getString("name", null),
        prefs.getBoolean("canWrite", false),
    )
}

/** Writes the editor text to draft.tex and the current document to the "draft" preferences. */
internal fun saveDraft(
    context: Context,
    editor: MutableState<CodeEditor?>,
    currentUri: MutableState<Uri?>,
    currentName: MutableState<String?>,
    canWrite: MutableState<Boolean>,
) {
    val text = editor.value?.text?.toString() ?: return
    File(context.filesDir, "draft.tex").writeText(text)
    context.getSharedPreferences("draft", Context.MODE_PRIVATE).edit()
        .putString("uri", currentUri.value?.toString())
        .putString("name", currentName.value)
        .putBoolean("canWrite", canWrite.value)
        .apply()
}

/** Keeps the read and write permission of a picked [uri] across restarts. */
internal fun keepPermission(context: Context, uri: Uri) {
    context.contentResolver.takePersistableUriPermission(
        uri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
    )
}

/** "versionName (versionCode)", or empty when the package lookup fails. */
internal fun versionText(context: Context): String = runCatching {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    @Suppress("DEPRECATION")
    info.versionName + " (" + info.versionCode + ")"
}.getOrDefault("")

/**
 * The main screen: holds the screen state, restores the previous draft and lays out the editor,
 * the preview, the drawer and the dialogs. [onRegisterDraftSaver] hands the activity the function
 * that writes the draft back when it stops.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeXslateApp(onRegisterDraftSaver: (() -> Unit) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val savedDraft = remember { readDraft(context) }
    val initialText = savedDraft?.text ?: if (isLanguage("de")) sampleTextDe else sampleTextEn
    val widthDp = LocalConfiguration.current.screenWidthDp
    val isExpanded = widthDp >= 840

    val editor = remember { mutableStateOf<CodeEditor?>(null) }
    val appPrefs = remember { context.getSharedPreferences("app", Context.MODE_PRIVATE) }
    val compiledOnce = remember { mutableStateOf(appPrefs.getBoolean("compiledOnce", false)) }
    val autoCompile = remember { mutableStateOf(appPrefs.getBoolean("autoCompile", true)) }
    val continueOnErrors = remember { mutableStateOf(appPrefs.getBoolean("continueOnErrors", false)) }
    val isCompiling = remember { mutableStateOf(false) }
    val pdfFile = remember { mutableStateOf<File?>(null) }
    val selectedTab = remember { mutableStateOf<Tab?>(Tab.Editor) }
    val editVersion = remember { mutableIntStateOf(0) }
    val splitFraction = remember { mutableFloatStateOf(0.5f) }
    val settingsOpen = remember { mutableStateOf(false) }
    val aboutOpen = remember { mutableStateOf(false) }
    val aiSheetOpen = remember { mutableStateOf(false) }
    val aiSettingsOpen = remember { mutableStateOf(false) }
    val templatesOpen = remember { mutableStateOf(false) }
    val searchVisible = remember { mutableStateOf(false) }
    val replaceVisible = remember { mutableStateOf(false) }
    val shareOpen = remember { mutableStateOf(false) }
    // The draft's document comes back through SafTreeUriLoader, which checks its permission.
    val currentUri = remember { mutableStateOf<Uri?>(null) }
    val currentName = remember { mutableStateOf<String?>(null) }
    val canWrite = remember { mutableStateOf(false) }
    val currentInProject = remember { mutableStateOf(false) }
    val projectPrefs = remember { context.getSharedPreferences("project", Context.MODE_PRIVATE) }
    val projectTree = remember { mutableStateOf<Uri?>(null) }
    val projectWritable = remember { mutableStateOf(false) }
    val projectFolderName = remember { mutableStateOf<String?>(null) }
    val projectStack = remember { mutableStateOf<List<ProjectEntry>>(emptyList()) }
    val projectEntries = remember { mutableStateOf<List<ProjectEntry>>(emptyList()) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    var menuExpanded by remember { mutableStateOf(false) }
    val compileJob = remember { mutableStateOf<Job?>(null) }
    val compileLog = remember { mutableStateOf("") }
    val diagnostics = remember { mutableStateOf<List<Diagnostic>>(emptyList()) }
    val errorIndex = remember { mutableIntStateOf(0) }
    val synctexFile = remember { mutableStateOf<File?>(null) }
    val syncTexIndex = remember { mutableStateOf<Deferred<SyncTexIndex?>?>(null) }
    val pdfVersion = remember { mutableIntStateOf(0) }
    val seenNotes = remember { mutableSetOf<String>() }
    val logOpen = remember { mutableStateOf(false) }

    // One compile of the editor's text at a time; [openPreview] (a compile the user asked for)
    // shows the PDF on success. The expanded layout shows both panes and keeps its tab.
    fun startCompile(openPreview: Boolean) {
        val source = editor.value?.text?.toString() ?: return
        if (isCompiling.value) return
        isCompiling.value = true
        compileJob.value = scope.launch {
            try {
                val documentUri = if (currentInProject.value) currentUri.value else null
                val rootUri = if (currentInProject.value) projectTree.value else null
                val result = withContext(Dispatchers.IO) {
                    BiberJobSetup(source, context, documentUri, rootUri, continueOnErrors.value).invoke(this)
                }
                val log = result.log.ifBlank { result.error }
                // The notes come one per line above the log, then a blank line.
                compileLog.value =
                    if (result.warnings.isEmpty()) log else result.warnings.joinToString("\n") + "\n\n" + log
                diagnostics.value = result.diagnostics
                errorIndex.intValue = 0
                if (result.ok && result.pdfPath.isNotEmpty()) {
                    pdfFile.value = File(result.pdfPath)
                    synctexFile.value = if (result.synctexPath.isNotEmpty()) File(result.synctexPath) else null
                    syncTexIndex.value = null
                    pdfVersion.intValue++
                    if (openPreview && !isExpanded) selectedTab.value = Tab.Preview
                } else if (!isExpanded && result.diagnostics.isNotEmpty()) {
                    selectedTab.value = Tab.Editor
                }
                // Each note is shown once while the screen lives.
                for (note in result.warnings) {
                    if (seenNotes.add(note)) scope.launch { showCompileNote(snackbarHostState, note) }
                }
                if (FontLocator.fontsChanged(context)) {
                    scope.launch { showFontsChangedRestart(snackbarHostState, context) }
                }
                scope.launch { showCompileSummary(snackbarHostState, result) }
            } finally {
                isCompiling.value = false
                if (!compiledOnce.value) {
                    compiledOnce.value = true
                    appPrefs.edit().putBoolean("compiledOnce", true).apply()
                }
            }
        }
    }

    // Each edit or toggle restarts the wait; the compile starts after a pause in typing.
    LaunchedEffect(editVersion.intValue, autoCompile.value) {
        if (autoCompile.value && editVersion.intValue > 0) {
            delay(1500)
            startCompile(openPreview = false)
        }
    }

    // Marks the lines of the diagnostics in the editor, also when the editor comes later.
    LaunchedEffect(diagnostics.value, editor.value) {
        val code = editor.value ?: return@LaunchedEffect
        code.diagnostics = DiagnosticsContainer().apply {
            for (diagnostic in diagnostics.value) {
                val line = (diagnostic.line ?: continue) - 1
                if (line !in 0 until code.text.lineCount) continue
                val start = code.text.getCharIndex(line, 0)
                addDiagnostic(
                    DiagnosticRegion(
                        start,
                        start + code.text.getColumnCount(line),
                        DiagnosticRegion.SEVERITY_ERROR,
                    ),
                )
            }
        }
    }

    // A picked document keeps its permission; it is within the project when it lies in the open folder.
    fun adoptPicked(uri: Uri): Boolean {
        keepPermission(context, uri)
        canWrite.value = true
        currentInProject.value = projectTree.value?.let { ProjectStore.isInTree(uri, it) } ?: false
        return currentInProject.value
    }
    val openLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            openDocumentLauncher(
                context,
                uri,
                within = adoptPicked(uri),
                snackbarHostState,
                editor,
                currentUri,
                currentName,
            )
        }
    }
    val saveAsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/x-tex"),
    ) { uri ->
        val text = editor.value?.text?.toString()
        if (uri != null && text != null) scope.launch {
            adoptPicked(uri)
            saveAsLauncherWrite(context, uri, text, snackbarHostState, currentUri, currentName)
        }
    }
    val exportPdfLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
    ) { uri ->
        val pdf = pdfFile.value
        if (uri != null && pdf != null) scope.launch { exportPdf(context, pdf, uri, snackbarHostState) }
    }

    // A picked folder: keep its permission and the "project"/"tree" key, then show it from its top.
    val projectLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            keepPermission(context, uri)
            projectPrefs.edit().putString("tree", uri.toString()).apply()
            projectTree.value = uri
            projectWritable.value = true
            projectStack.value = emptyList()
            scope.launch { loadProjectFolder(context, uri, projectFolderName, projectEntries) }
        }
    }
    LaunchedEffect(Unit) {
        SafTreeUriLoader(
            context,
            projectPrefs,
            savedDraft,
            projectTree,
            projectWritable,
            projectFolderName,
            projectEntries,
            currentName,
            currentUri,
            canWrite,
            currentInProject,
        ).load()
    }

    DisposableEffect(Unit) {
        onRegisterDraftSaver { saveDraft(context, editor, currentUri, currentName, canWrite) }
        DraftSaverDisposable(onRegisterDraftSaver)
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                val openEntry = OpenProjectEntryAction(
                    scope,
                    projectStack,
                    projectTree,
                    context,
                    projectEntries,
                    drawerState,
                    snackbarHostState,
                    editor,
                    currentUri,
                    currentName,
                    projectWritable,
                    canWrite,
                    currentInProject,
                )
                Text(projectFolderName.value ?: stringResource(R.string.label_no_folder), Modifier.padding(16.dp),
                    style = MaterialTheme.typography.titleMedium)
                NavigationDrawerItem(label = { Text(stringResource(R.string.project_open_folder)) }, selected = false,
                    onClick = { projectLauncher.launch(documentsUri) })
                if (projectStack.value.isNotEmpty()) {
                    NavigationDrawerItem(label = { Text(stringResource(R.string.project_up)) }, selected = false,
                        onClick = ProjectUpAction(projectStack, scope, projectTree, context, projectEntries))
                }
                LazyColumn {
                    items(projectEntries.value) { entry ->
                        NavigationDrawerItem(label = { Text(if (entry.isDirectory) entry.name + "/" else entry.name) },
                            selected = entry.uri == currentUri.value, onClick = { openEntry(entry) })
                    }
                }
            }
        },
    ) {
        Scaffold(
            topBar = { Column {
                TopAppBar(
                    title = { Text(currentName.value ?: stringResource(R.string.app_name)) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) {
                            Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.drawer_open))
                        }
                    },
                    actions = {
                        if (isCompiling.value) {
                            TextButton(onClick = StopCompileAction(scope, compileJob, snackbarHostState, context)) {
                                Text(stringResource(R.string.compile_stop))
                            }
                        } else {
                            TextButton(onClick = { startCompile(openPreview = true) }) {
                                Text(stringResource(R.string.compile))
                            }
                        }
                        Box {
                            IconButton(onClick = { menuExpanded = true }) {
                                Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.menu_more))
                            }
                            DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                                fun item(label: Int, action: () -> Unit): @Composable () -> Unit = {
                                    DropdownMenuItem(
                                        text = { Text(stringResource(label)) },
                                        onClick = {
                                            menuExpanded = false
                                            action()
                                        },
                                    )
                                }
                                item(R.string.menu_compile_log) { logOpen.value = true }()
                                item(
                                    R.string.menu_new,
                                    NewDocumentAction(editor, currentUri, currentName, canWrite, currentInProject),
                                )()
                                item(R.string.menu_open, OpenDocumentAction(openLauncher))()
                                item(
                                    R.string.menu_save,
                                    SaveDocumentAction(
                                        scope,
                                        saveAsLauncher,
                                        editor,
                                        currentUri,
                                        canWrite,
                                        context,
                                        currentName,
                                        snackbarHostState,
                                    ),
                                )()
                                item(R.string.menu_ai_assistant) { aiSheetOpen.value = true }()
                                item(R.string.menu_ai_settings) { aiSettingsOpen.value = true }()
                                item(R.string.menu_search) { searchVisible.value = true }()
                                item(R.string.menu_replace) {
                                    searchVisible.value = true
                                    replaceVisible.value = true
                                }()
                                item(R.string.menu_templates) { templatesOpen.value = true }()
                                item(
                                    R.string.menu_export_pdf,
                                    ExportPdfAction(
                                        scope,
                                        exportPdfLauncher,
                                        pdfFile,
                                        snackbarHostState,
                                        context,
                                        currentName,
                                    ),
                                )()
                                item(R.string.menu_share) { shareOpen.value = true }()
                                item(R.string.menu_settings) { settingsOpen.value = true }()
                                item(R.string.menu_about) { aboutOpen.value = true }()
                            }
                        }
                    },
                )
                SearchBars(editor, searchVisible, replaceVisible)
            } },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { padding ->
            val editorPane: @Composable (Modifier) -> Unit = { modifier ->
                AndroidView(
                    modifier = modifier,
                    factory = { ctx ->
                        CodeEditor(ctx).apply {
                            setText(initialText)
                            subscribeEvent(ContentChangeEvent::class.java) { _, _ -> editVersion.intValue++ }
                            editor.value = this
                        }
                    },
                )
            }
            val previewPane: @Composable (Modifier) -> Unit = { modifier ->
                PreviewPane(
                    pdfFile.value, pdfVersion.intValue, isLoading = isCompiling.value, isCompiling = isCompiling.value,
                    onTap = { point ->
                        scope.launch {
                            resolvePdfTap(
                                point,
                                context,
                                syncTexIndex,
                                scope,
                                synctexFile,
                                snackbarHostState,
                                selectedTab,
                                editor,
                            )
                        }
                    },
                    modifier = modifier,
                )
            }
            Column(Modifier.padding(padding).fillMaxSize()) {
                if (diagnostics.value.isNotEmpty()) {
                    DiagnosticsBar(diagnostics.value, errorIndex.intValue) {
                        selectPage(it, diagnostics, selectedTab, editor, errorIndex)
                    }
                }
                if (isExpanded) {
                    Row(Modifier.weight(1f).fillMaxWidth()) {
                        editorPane(Modifier.weight(splitFraction.floatValue).fillMaxHeight())
                        SplitHandle(splitFraction, widthDp)
                        previewPane(Modifier.weight(1f - splitFraction.floatValue).fillMaxHeight())
                    }
                } else {
                    Column(Modifier.weight(1f).fillMaxWidth()) {
                        val tab = selectedTab.value ?: Tab.Editor
                        TabRow(selectedTabIndex = tab.ordinal) {
                            TabItem(selected = tab == Tab.Editor, onClick = { selectedTab.value = Tab.Editor },
                                text = { Text(stringResource(R.string.tab_editor)) })
                            TabItem(selected = tab == Tab.Preview, onClick = { selectedTab.value = Tab.Preview },
                                text = { Text(stringResource(R.string.tab_preview)) })
                        }
                        // The editor stays composed behind the preview, so its state and text survive a
                        // tab switch.
                        Box(Modifier.fillMaxSize()) {
                            editorPane(Modifier.fillMaxSize())
                            if (tab == Tab.Preview) {
                                previewPane(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
                            }
                        }
                    }
                }
            }
        }
    }

    if (logOpen.value) {
        AlertDialog(
            onDismissRequest = { logOpen.value = false },
            confirmButton = { TextButton(onClick = { logOpen.value = false }) { Text(stringResource(R.string.ok)) } },
            title = { Text(stringResource(R.string.compile_log_title)) },
            text = {
                Text(
                    compileLog.value,
                    Modifier.verticalScroll(rememberScrollState()),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
    if (templatesOpen.value) {
        TemplateLibrary(editor, currentUri, currentName, canWrite, snackbarHostState, scope) {
            templatesOpen.value = false
        }
    }
    if (settingsOpen.value) {
        SettingsDialog(
            autoCompile.value,
            continueOnErrors.value,
            onDismiss = { settingsOpen.value = false },
        ) { auto, cont ->
            appPrefs.edit().putBoolean("autoCompile", auto).putBoolean("continueOnErrors", cont).apply()
            autoCompile.value = auto
            continueOnErrors.value = cont
            settingsOpen.value = false
        }
    }
    if (aiSheetOpen.value) {
        AiAssistantSheet(
            editor.value,
            onOpenSettings = {
                aiSheetOpen.value = false
                aiSettingsOpen.value = true
            },
        ) { aiSheetOpen.value = false }
    }
    if (aiSettingsOpen.value) AiSettingsDialog { aiSettingsOpen.value = false }
    if (shareOpen.value) {
        ShareDialog(onDismiss = { shareOpen.value = false }) { includeTex, includePdf ->
            shareOpen.value = false
            val text = editor.value?.text?.toString()
            val baseName = currentName.value?.removeSuffix(".tex") ?: "dokument"
            val pdf = pdfFile.value
            scope.launch { shareFiles(context, snackbarHostState, includeTex, text, baseName, includePdf, pdf) }
        }
    }
    if (aboutOpen.value) {
        AlertDialog(
            onDismissRequest = { aboutOpen.value = false },
            confirmButton = { TextButton(onClick = { aboutOpen.value = false }) { Text(stringResource(R.string.ok)) } },
            icon = { Icon(Icons.Filled.Info, contentDescription = null) },
            title = { Text(stringResource(R.string.about_title)) },
            text = { Text(versionText(context)) },
        )
    }
}

/** The drag handle between editor and preview; dragging moves the split. */
@Composable
private fun SplitHandle(splitFraction: MutableFloatState, widthDp: Int) {
    val density = LocalDensity.current.density
    Box(
        Modifier.fillMaxHeight().width(12.dp)
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .draggable(
                rememberDraggableState { delta ->
                    splitFraction.floatValue =
                        (splitFraction.floatValue + delta / density / widthDp).coerceIn(0.1f, 0.9f)
                },
                Orientation.Horizontal,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier.width(4.dp).height(36.dp).background(
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                RoundedCornerShape(2.dp),
            ),
        )
    }
}

/**
 * The compiled PDF when there is one; otherwise a spinner while loading (with the compiling text
 * while compiling), else the placeholder text.
 */
@Composable
internal fun PreviewPane(
    pdf: File?,
    version: Int,
    isLoading: Boolean,
    isCompiling: Boolean,
    onTap: (PdfPoint) -> Unit,
    modifier: Modifier,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        if (pdf != null) {
            pdfView(pdf, version, onTap)
        } else if (isLoading) {
            Row(Modifier.padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator()
                if (isCompiling) {
                    Spacer(Modifier.width(20.dp))
                    Text(stringResource(R.string.preview_compiling), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        } else {
            Text(stringResource(R.string.preview_placeholder), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The settings: two switches seeded once from the stored values; confirm hands both on. */
@Composable
private fun SettingsDialog(
    autoCompile: Boolean,
    continueOnErrors: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Boolean, Boolean) -> Unit,
) {
    val auto = remember { mutableStateOf(autoCompile) }
    val cont = remember { mutableStateOf(continueOnErrors) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(auto.value, cont.value) }) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.settings_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SwitchRow(R.string.settings_auto_compile, auto)
                SwitchRow(R.string.settings_continue_on_errors, cont)
            }
        },
    )
}

/** The share choices, the .tex source and the PDF; confirm hands both on. */
@Composable
private fun ShareDialog(onDismiss: () -> Unit, onConfirm: (Boolean, Boolean) -> Unit) {
    val tex = remember { mutableStateOf(true) }
    val pdf = remember { mutableStateOf(true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(tex.value, pdf.value) }) { Text(stringResource(R.string.menu_share)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.share_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SwitchRow(R.string.share_tex, tex)
                SwitchRow(R.string.share_pdf, pdf)
            }
        },
    )
}

@Composable
private fun SwitchRow(label: Int, state: MutableState<Boolean>) {
    Row(
        Modifier.fillMaxWidth().toggleable(state.value) { state.value = it },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(label), Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = null)
    }
}

/** Cancels the running compile and says so; the compile clears its flag when it ends. */
internal fun stopCompile(
    scope: CoroutineScope,
    compileJob: MutableState<Job?>,
    snackbarHostState: SnackbarHostState,
    context: Context,
) {
    compileJob.value?.cancel()
    snackbarHostState.showNow(scope, context.getString(R.string.compile_stopped))
}

/**
 * Selects the diagnostic at [index], wrapped into the list, shows the editor and puts the cursor on
 * its line when it has one. Nothing happens for an empty list.
 */
internal fun selectPage(
    index: Int,
    diagnostics: MutableState<List<Diagnostic>>,
    selectedTab: MutableState<Tab?>,
    editor: MutableState<CodeEditor?>,
    errorIndex: MutableIntState,
) {
    val list = diagnostics.value
    if (list.isEmpty()) return
    val wrapped = (list.size + index % list.size) % list.size
    errorIndex.intValue = wrapped
    selectedTab.value = Tab.Editor
    val line = list[wrapped].line ?: return
    editor.value?.let { goToLine(it, line) }
}

/** The current diagnostic with its place in the list; tap it to jump, the arrows to move. */
@Composable
private fun DiagnosticsBar(diagnostics: List<Diagnostic>, index: Int, onSelect: (Int) -> Unit) {
    val diagnostic = diagnostics[index.coerceIn(0, diagnostics.size - 1)]
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { onSelect(index - 1) }) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = stringResource(R.string.diagnostic_previous),
            )
        }
        Text(stringResource(R.string.diagnostic_position, index + 1, diagnostics.size))
        Text(
            diagnostic.line?.let { stringResource(R.string.diagnostic_line, it, diagnostic.message) }
                ?: diagnostic.message,
            Modifier.weight(1f).clickable { onSelect(index) }.padding(horizontal = 12.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        IconButton(onClick = { onSelect(index + 1) }) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = stringResource(R.string.diagnostic_next),
            )
        }
    }
}
