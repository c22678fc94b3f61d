/*
 * Iterates over the lines of the BufferedReader held by a string source. hasNext reads one line
 * ahead into a buffer and next hands that line out; removal is not supported.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

/// 迭代器来遍历文件的每一行
public final class LineReaderIterator implements Iterator, ReadOnlyMarker{
    public String line;
    /**
     * Set once readLine returns null, so the reader is not queried again after the end.
     */
    public boolean eof;
    public final StringSource source;

    public LineReaderIterator(StringSource Source){
        this.source = Source;
    }

    @Override
    public final boolean hasNext(){
        try {
            /// 如果当前行为空，并且文件尚未读取完毕，则读取一行
            if(line == null && !eof){
                /// 读取一行
                line = ((BufferedReader) source.value).readLine();
                if(line == null){
                    /// 读取完毕
                    eof = true;
                }
            }

            /// 返回是否有下一行
            return line != null;
        } catch (Throwable thrown) {
            // Read errors such as IOException propagate unchecked, because hasNext cannot declare
            // them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object next(){
        /// 如果有下一行，则返回当前行，并将其置为null
        if(hasNext()){
            String curLine = line;
            // Clearing the buffered line makes the next hasNext read a new one; repeated hasNext
            // calls without next keep returning true for the same line.
            line = null;
            return curLine;
        }else{
            /// 否则返回null
            CoroutineLog.noSuchElement();
            return null;
        }
    }

    @Override
    public final void remove(){
        /// 不支持移除操作
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /// 不声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
