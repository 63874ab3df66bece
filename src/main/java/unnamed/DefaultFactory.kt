/*
 * Each invoke builds a new array of 131072 bytes. Even bytes are 0 and odd bytes are 1, so CID 5,
 * which reads bytes 10 and 11, gets glyph 1.
 */
package unnamed

/**
 * A lazy value by kind. Kind 0: the glyph-less font's CIDToGIDMap, which sends every CID to the
 * font's one glyph (1), two big-endian bytes for each of the 65536 CIDs.
 */
class DefaultFactory(val kind: Byte) : () -> Any? {
    override fun invoke(): Any? = ByteArray(2 * 65536) { if (it % 2 == 1) 1 else 0 }
}
