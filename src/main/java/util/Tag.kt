package util

import extensions.logTag

/** The log tag of an object: its class's simple name. */
val Any.tag: String
    get() = logTag(this)
