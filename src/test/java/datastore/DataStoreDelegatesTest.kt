/*
 * Checks the createDataStore property delegate and PreferencesSerializer. The delegate is declared
 * at top level on Context; the test writes a key through edit, reads it back from data, and looks
 * for the file under filesDir/datastore. The second test feeds the serializer input it cannot
 * parse.
 */
package datastore

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * One top-level delegate serves every Context access, which is what assertSame relies on.
 */
private val Context.settings: DataStore<Preferences> by createDataStore("settings")

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStoreDelegatesTest {
    @Test
    fun delegateGivesOneStoreThatKeepsValuesInItsNamedFile() = runBlocking {
        val context = RuntimeEnvironment.getApplication() as Context
        assertSame(context.settings, context.settings)
        val key = stringPreferencesKey("lang")
        context.settings.edit { it[key] = "nl" }
        assertEquals("nl", context.settings.data.first()[key])
        // The file name is the delegate's name plus the .preferences_pb suffix.
        assertTrue(context.filesDir.resolve("datastore/settings.preferences_pb").exists())
    }

    @Test
    fun unreadableProtoIsACorruption() {
        // A one-byte input must surface as CorruptionException, not as the protobuf parser's own
        // exception.
        val error = runCatching { PreferencesSerializer.readFrom(byteArrayOf(0x0f).inputStream()) }.exceptionOrNull()
        assertTrue(error is CorruptionException)
    }
}
