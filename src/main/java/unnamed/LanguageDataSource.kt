/*
 * Finds the installed OCR languages by listing the tessdata folder, then sorting the base names of
 * its .traineddata files and joining them with plus signs. For example, eng.traineddata,
 * deu.traineddata and a readme give "deu+eng". A missing folder lists as null and gives "".
 * Sorting keeps the string the same whatever order the folder lists its files in.
 */
package unnamed

import java.io.File
import java.util.Locale

/** The OCR engine's language data: dataFile is the tessdata folder, whose parent is Tesseract's data path. */
class LanguageDataSource(val dataFile: File) {
    /** The languages whose .traineddata the folder holds, in Tesseract's form ("deu+eng"); "" when it holds none. */
    fun loadLanguage(): String =
        dataFile.list().orEmpty().filter { it.endsWith(".traineddata") }.map { it.removeSuffix(".traineddata") }.sorted().joinToString("+")
}

/** An OCR language by its Tesseract code ("eng", "pt_BR", "chi_sim"); ThunkInvoker 11 gives its Locale. */
class LanguageOption(@JvmField val code: String) {
    companion object {
        /** Codes whose part before the underscore is no language of Locale's: Tesseract's two Chinese scripts. */
        @JvmField
        val LOCALES: Map<String, Locale> = mapOf("chi_sim" to Locale.SIMPLIFIED_CHINESE, "chi_tra" to Locale.TRADITIONAL_CHINESE)
    }
}
