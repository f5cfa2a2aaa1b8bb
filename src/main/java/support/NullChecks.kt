package support

import com.ironsource.mediationsdk.logger.IronLog

object NullChecks {

    /**
     * Returns the given reference or the default value if it's 'null'
     */
    @JvmStatic
    fun <T> firstNonNull(reference: T?, defaultValue: T): T {
        return reference ?: defaultValue
    }

    /**
     * Never throws, because throwException is fixed to false. A null reference is logged and
     * reported as false.
     */
    @JvmStatic
    fun checkReference(reference: Any?, errorMessage: String) = requireReference(reference, errorMessage, false)

    /**
     * Checks whether the given reference is not null.
     * @param reference reference that needs to be non-null
     * @param errorMessage message for exception
     * @param throwException throws NPE if true
     * @return true if reference is not null, false otherwise
     * @exception NPE if reference is null and throwException parameter is true
     */
    @JvmStatic
    fun requireReference(reference: Any?
                         , errorMessage: String = "reference is null"
                         , throwException: Boolean = false): Boolean {
        return if (reference != null) {
            true
        } else {
            // With throwException false, a null is only logged through IronLog.API, so the caller
            // must act on the false result.
            if (throwException) throw NullPointerException(errorMessage)
            else IronLog.API.error(errorMessage)
            false
        }
    }
}
