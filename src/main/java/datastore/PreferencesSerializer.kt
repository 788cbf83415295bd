/*
 * Parses a stored preferences protobuf from a stream and reports a malformed stream as a DataStore
 * CorruptionException, which is the type a corruption handler can react to.
 */
package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

abstract class PreferencesSerializer  {

    companion object {
        @Throws(CorruptionException::class)
        fun readFrom(
            input: InputStream
        ): PreferencesProto.PreferenceMap {
            try {
                return PreferencesProto.PreferenceMap.parseFrom(input)
            } catch (exception: InvalidProtocolBufferException) {
                // The protobuf error is kept as the cause so its details are still available to
                // whoever handles the corruption.
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}
