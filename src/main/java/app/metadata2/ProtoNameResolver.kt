/*
 * Hands the type table to the base resolver, with types as a set and records repeated by their
 * count.
 */
package app.metadata2

import app.metadata.MetadataProto.TypeTable

class ProtoNameResolver(
	private val types: TypeTable,
	strings: Array<String>,
) : NameResolverBase(
	strings = strings,
	classIds = types.typeList.run { if (isEmpty()) emptySet() else toSet() },
	records = types.recordList.expandRecords()
)
