/*
 * Holds the dialog's UI type and config across configuration changes. init overwrites only with
 * non-null values, so a recreated fragment that has lost its arguments keeps what the first call
 * stored.
 */
package io.torverel.email.collection.ui

import androidx.lifecycle.ViewModel
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType

class EmailCollectionDialogViewModel : ViewModel() {

    var uiType: MM_EmailCollectionUiType? = null

    var config: MM_EmailCollectionConfig? = null

    fun init(uiType: MM_EmailCollectionUiType?, config: MM_EmailCollectionConfig?) {
        if (null != uiType) {
            this.uiType = uiType
        }
        if (null != config) {
            this.config = config
        }
    }
}
