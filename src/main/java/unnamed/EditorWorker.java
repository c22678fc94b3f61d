/*
 * Base for editor jobs that keep an editor and a callback and share one static pool. The pool has
 * 2 core threads and up to the processor count, but at least 2. Idle extra threads end after a
 * minute. Extra threads start only once 128 tasks are queued. With no rejection handler set, a
 * full queue with all threads busy rejects new tasks.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/// 编辑器工作线程
public abstract class EditorWorker implements EditorJob {
    /// 线程池
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2,
            Math.max(2, Runtime.getRuntime().availableProcessors()),
            1,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue(128)
    );

    /// 编辑器
    public EditText editor;

    /// 回调
    public WorkCallback callback;

    /// 构造
    public EditorWorker(EditText editor, WorkCallback callback){
        this.editor = editor;
        this.callback = callback;
    }
}
