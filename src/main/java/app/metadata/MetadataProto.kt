/*
 * Plain holders with no checks: counts and ids are stored as given, and the lists are kept by
 * reference.
 */
package app.metadata

/**
 * The type table of a name resolver: the ids of its class names, and the records of its strings.
 */
object MetadataProto {
    class TypeTable(val typeList: List<Int>, val recordList: List<TypeRecord>) {
        /**
         * A record that stands for [count] consecutive strings.
         */
        class TypeRecord(val count: Int)
    }
}
