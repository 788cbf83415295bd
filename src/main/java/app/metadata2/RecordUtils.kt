package app.metadata2

import app.metadata.MetadataProto.TypeTable.TypeRecord

/**
 * Each record appears count times, so counts [2, 1] give three entries and a count of 0 drops the
 * record.
 */
fun List<TypeRecord>.expandRecords(): List<TypeRecord> {
	val listRecords = ArrayList<TypeRecord>()
	// The input size is only a lower bound on the final size.
	listRecords.ensureCapacity(/* minCapacity = */ size)
	forEach { record ->
		repeat(times = record.count) {
			listRecords.add(record)
		}
	}
	// may clear extra storage allocated with ensureCapacity for a smaller size
	listRecords.trimToSize()
	return listRecords
}
