package text

/**
 * Returns `true` if this string ends with the specified [suffix] (optionally ignoring character case).
 */

fun String.endsWith(suffix: String, ignoreCase: Boolean): Boolean {
    if (!ignoreCase)
        return this.endsWith(suffix)
    // A longer suffix gives a negative offset, so the result is false, not an exception:
    // "B".endsWith("planB", true) is false.
    return regionMatches(length - suffix.length, suffix, 0, suffix.length, true)
}


@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun String.regionMatches(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    if (!ignoreCase)
        return this.regionMatches(thisOffset, other, otherOffset, length)
    return (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
}
