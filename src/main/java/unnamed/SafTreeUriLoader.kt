package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.runtime.MutableState
import de.calnovia.texslate.R
import de.calnovia.texslate.storage.DocumentStore
import de.calnovia.texslate.storage.ProjectEntry
import de.calnovia.texslate.storage.ProjectStore
import de.calnovia.texslate.ui.DraftState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SAF 选择的 tree URI 加载器。
 *
 * 从 SharedPreferences 取持久化的 tree URI，在持有读权限时更新目录 URI、
 * 写权限、显示名和目录内容，然后还原待保存文件的选择。
 */
class SafTreeUriLoader(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val savedDraft: DraftState?,
    private val projectTree: MutableState<Uri?>,
    private val projectWritable: MutableState<Boolean>,
    private val projectFolderName: MutableState<String?>,
    private val projectEntries: MutableState<List<ProjectEntry>>,
    private val currentName: MutableState<String?>,
    private val currentUri: MutableState<Uri?>,
    private val canWrite: MutableState<Boolean>,
    private val currentInProject: MutableState<Boolean>
) {

    /**
     * The permission list is read once here and reused for both the tree check and the selection
     * check below.
     */
    suspend fun load() {
        val permissions = context.contentResolver.persistedUriPermissions
        val treeString = preferences.getString("tree", null)
        val treeUri: Uri? = treeString?.let(Uri::parse)
        // 仅在持有该 tree URI 的读权限时加载目录
        if (treeUri != null && permissions.any { it.uri == treeUri && it.isReadPermission }) {
            projectTree.value = treeUri
            // Write access is tracked separately, so a tree granted read-only still loads with
            // this flag false.
            projectWritable.value = permissions.any { it.uri == treeUri && it.isWritePermission }

            val rootDocumentId: String? = try {
                DocumentsContract.getTreeDocumentId(treeUri)
            } catch (_: Throwable) {
                null
            }
            // When the tree document id can't be read, the no-folder label is shown instead of a
            // queried name.
            val displayName = rootDocumentId?.let { id ->
                DocumentStore.displayName(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id))
            } ?: context.getString(R.string.label_no_folder)
            projectFolderName.value = displayName

            // Building the listing runs on the IO dispatcher, off the caller's thread; without a
            // tree document id the folder lists nothing.
            val files = if (rootDocumentId == null) emptyList() else withContext(Dispatchers.IO) {
                ProjectStore.list(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, rootDocumentId))
            }
            projectEntries.value = files
        }

        // 还原待保存文件选择
        val draft = savedDraft ?: return
        // The name is restored even when the selection has no URI or fails the permission check
        // below.
        currentName.value = draft.name
        val selectedUri = draft.uri ?: return
        // This reads the state rather than the local URI; with no tree loaded it is false.
        val rootMatchesLoaded = projectTree.value?.let { loaded ->
            ProjectStore.isInTree(selectedUri, loaded)
        } ?: false
        // 既没有读权限也不在已加载目录中时不还原
        if (!rootMatchesLoaded && permissions.none { it.uri == selectedUri && it.isReadPermission }) {
            return
        }
        currentUri.value = selectedUri
        val canWriteSelected = permissions.any { it.uri == selectedUri && it.isWritePermission }
        // 持有写权限，或位于已加载目录且该目录可写时，才允许保存
        canWrite.value = draft.canWrite && (canWriteSelected || (rootMatchesLoaded && projectWritable.value))
        // Being in the project follows only tree membership, not the file's own grants.
        currentInProject.value = rootMatchesLoaded
    }
}
