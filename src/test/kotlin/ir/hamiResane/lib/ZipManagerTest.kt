/*
 * Checks that ZipManager.unzip opens an AES-encrypted archive only with its own password. The test
 * builds the archive itself with zip4j and first extracts with a wrong password into one folder.
 * It then extracts with the right password into a fresh folder and reads the text back. The unzip
 * helper turns the asynchronous callback into a plain Boolean, so each attempt reads as a single
 * call.
 */
package ir.hamiResane.lib

import android.app.Application
import android.os.Looper
import ir.hamiResane.lib.Core.Zip.IZipCallback
import ir.hamiResane.lib.Core.Zip.ZipManager
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZipManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Polls the callback's result while idling the main looper, so a callback posted to the main
     * thread is delivered. It tries up to 200 rounds of 25 ms, about 5 s in all; if the callback
     * never fires, result!! throws.
     */
    private fun unzip(zip: File, dest: File, password: String): Boolean {
        var result: Boolean? = null
        ZipManager.unzip(zip.path, dest.path, password, object : IZipCallback {
            override fun onFinish(success: Boolean) {
                result = success
            }
        })
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) break
            Thread.sleep(25)
        }
        return result!!
    }

    @Test
    fun opensAPasswordZipWithItsPasswordOnly() {
        val text = tmp.newFile("A12_BaseData.txt").apply { writeText("tiles") }
        val zip = File(tmp.root, "A12.zip")
        ZipFile(zip, "key".toCharArray()).addFile(text, ZipParameters().apply {
            isEncryptFiles = true
            encryptionMethod = EncryptionMethod.AES
        })

        // The wrong password must report failure, not an empty or partial success.
        assertFalse(unzip(zip, tmp.newFolder("wrong"), "other"))
        val dest = tmp.newFolder("data")
        assertTrue(unzip(zip, dest, "key"))
        // The entry keeps its file name inside the archive and is extracted directly under dest.
        assertEquals("tiles", File(dest, "A12_BaseData.txt").readText())
    }
}
