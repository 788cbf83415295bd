/*
 * Lazily creates one Preferences DataStore per delegate instance and hands the same store to every
 * later read, whichever Context the read comes through. Creation uses double-checked locking: a
 * volatile read skips the lock once a store exists.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class PreferenceDataStoreDelegate(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    private val lock = Any()
    @Volatile
    private var cachedDataStore: DataStore<Preferences>? = null

    override fun getValue(
        thisRef: Context,
        property: KProperty<*>
    ): DataStore<Preferences> = cachedDataStore ?: synchronized(lock) {
            if (cachedDataStore == null) {
                // The application context is used for the migrations and the file, so the store
                // does not hold onto the Context that first read it.
                val applicationContext = thisRef.applicationContext
                cachedDataStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope
                ) {
                    applicationContext.preferencesDataStoreFile(name)
                }
            }
            // The store is non-null here because it was either set above or set earlier by another
            // thread under the same lock.
            cachedDataStore!!
        }
}
