/*
 * Builds a read-only property delegate that gives a Context a Preferences DataStore stored in a
 * file derived from name. The default scope runs on the IO dispatcher with a SupervisorJob, so one
 * failed child does not cancel the store's other work. Migrations are produced from the context
 * only when the store is first created.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.properties.ReadOnlyProperty

fun createDataStore(
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> = PreferenceDataStoreDelegate(
    name = name,
    corruptionHandler = corruptionHandler,
    produceMigrations = produceMigrations,
    scope = scope
)
