package app.login

/**
 * Result of [AuthRepository.checkState]: which lock check applies, or none.
 */
sealed class CheckState {


    object PinCheck : CheckState() {
        val code: String
            get() = "2"
    }

    object PatternCheck : CheckState() {
        val code: String
            get() = "1"
    }

    /**
     * Unlike the two lock checks, this carries no code.
     */
    object NoneCheck : CheckState()
}
