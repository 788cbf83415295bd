package app.metadata2

import app.metadata.MetadataProto.TypeTable.TypeRecord

/**
 * Resolves names from [strings]; [records] holds one record per string and [classIds] the ids of
 * class names.
 */
open class NameResolverBase(
	val strings: Array<String>,
	val classIds: Set<Int>,
	val records: List<TypeRecord>,
)
