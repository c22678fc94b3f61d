/*
 * Lazily yields the elements of a slot table to a ResultCollector, one per resume. It walks the
 * table's metadata words byte by byte and treats a byte below 128 as an occupied slot. For each
 * one it writes the slot index into holder and emits the matching element. The whole scan position
 * is saved in fields so the next resume continues after that slot.
 */
package unnamed

class ScanContinuation(
    @JvmField val source: ScanSource,
    @JvmField val holder: WordHolder,
    completion: CoroutineContinuation?
) : RestrictedSuspendLambdaBase(completion), Invokable2 {
    @JvmField var state: WordHolder? = null
    @JvmField var table: ScanSource? = null
    /**
     * words, lastWord, wordIndex, wordCount, byteIndex and word form the scan cursor saved across
     * emits; word keeps the metadata word already shifted so that its low byte belongs to the
     * current slot.
     */
    @JvmField var words: LongArray? = null
    @JvmField var lastWord: Int = 0
    @JvmField var wordIndex: Int = 0
    @JvmField var wordCount: Int = 0
    @JvmField var byteIndex: Int = 0
    @JvmField var word: Long = 0
    @JvmField var label: Int = 0
    @JvmField var collector: Any? = null

    override fun invoke(o: Any?, o1: Any?): Any? {
        val scope = o as ResultCollector
        return (create(o1 as CoroutineContinuation, scope) as ScanContinuation).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val continuation = ScanContinuation(source, holder, completion)
        continuation.collector = value
        return continuation
    }

    override fun invokeSuspend(result: Any?): Any? {
        val label = this.label
        var byteIndex = 0
        var wordCount = 0
        var word = 0L
        var wordIndex: Int
        val lastWord: Int
        val words: LongArray
        val table: ScanSource
        val state: WordHolder
        val collector: ResultCollector
        // true when the search has to go on with the word at wordIndex
        var scanWords: Boolean
        if (label != 0) {
            if (label != 1) {
                ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            byteIndex = this.byteIndex
            wordCount = this.wordCount
            word = this.word
            wordIndex = this.wordIndex
            lastWord = this.lastWord
            words = this.words!!
            table = this.table!!
            state = this.state!!
            collector = this.collector as ResultCollector
            ResultUtils.throwOnFailure(result)
            scanWords = false
            // On resume, shift past the emitted slot's byte. When the word is used up, a full
            // 8-byte word that is not the last moves on to the next word; otherwise the scan ends.
            while (true) {
                word = word shr 8
                if (++byteIndex >= wordCount) {
                    if (wordCount == 8 && wordIndex != lastWord) {
                        wordIndex++
                        scanWords = true
                        break
                    }
                    return UnitValue.INSTANCE
                }
                if ((0xffL and word) < 128L) {
                    break
                }
            }
        } else {
            ResultUtils.throwOnFailure(result)
            collector = this.collector as ResultCollector
            table = source
            words = table.slots.metadata
            // The last metadata word scanned is size - 2; with fewer than two words there is
            // nothing to scan.
            lastWord = words.size - 2
            if (lastWord < 0) {
                return UnitValue.INSTANCE
            }
            state = holder
            wordIndex = 0
            scanWords = true
        }
        if (scanWords) {
            scan@ while (true) {
                word = words[wordIndex]
                // a metadata byte below 0x80 marks an occupied slot
                if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                    byteIndex = 0
                    // Every word before lastWord gives 8 slots and the last gives 7. With lastWord
                    // 2, wordIndex 0 gives 8 - 0 = 8, and wordIndex 2 gives 8 - 1 = 7.
                    wordCount = 8 - ((wordIndex - lastWord).inv() ushr 31)
                    while (byteIndex < wordCount) {
                        if ((0xffL and word) < 128L) {
                            break@scan
                        }
                        word = word shr 8
                        byteIndex++
                    }
                    // Only the last word is partial, so reaching its end without an occupied byte
                    // finishes the scan.
                    if (wordCount != 8) {
                        return UnitValue.INSTANCE
                    }
                }
                if (wordIndex == lastWord) {
                    return UnitValue.INSTANCE
                }
                wordIndex++
            }
        }
        // There are eight slots per word, so wordIndex 2 with byteIndex 3 gives slot 19.
        val slot = (wordIndex shl 3) + byteIndex
        state.value = slot
        val element = table.slots.elements[slot]
        this.collector = collector
        this.state = state
        this.table = table
        this.words = words
        this.lastWord = lastWord
        this.wordIndex = wordIndex
        this.word = word
        this.wordCount = wordCount
        this.byteIndex = byteIndex
        // When the collector resumes this continuation after emit, it enters the label 1 branch
        // with the cursor restored from these fields.
        this.label = 1
        collector.emit(element, this)
        return CoroutineState.COROUTINE_SUSPENDED
    }
}
