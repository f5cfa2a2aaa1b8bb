/*
 * Each constant carries a typeName string spelled the same as its name.
 */
package io.torverel.email.collection.model

enum class MM_EmailCollectionUiType(val typeName: String) {
    ONBOARDING("ONBOARDING"),
    IN_APP("IN_APP"),
    IN_APP_DIALOG("IN_APP_DIALOG"),
    PRE_DISCOUNT("PRE_DISCOUNT"),
}
