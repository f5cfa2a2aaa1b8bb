/*
 * Shows the email collection view as a non-cancelable dialog whose look depends on a UI type. The
 * companion factories store the type and config in plain fields, and onCreate hands them to a
 * ViewModel. Window setup and view setup then read the values back from the ViewModel, so they
 * outlive a configuration change. While its view exists, the fragment listens for events on the
 * shared MM_EmailCollection instance, and a close event dismisses it.
 */
package io.torverel.email.collection.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.R
import io.torverel.email.collection.databinding.MmEmailCollectionDialogFragmentBinding
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType

class EmailCollectionDialogFragment :
    DialogFragment(),
    MM_EmailCollection.EventsListener {

    /**
     * Set only by newInstance and never saved in a Bundle, so both are null after the system
     * recreates the fragment; the retained ViewModel then supplies the earlier values.
     */
    private var argUiType: MM_EmailCollectionUiType? = null
    private var argConfig: MM_EmailCollectionConfig? = null

    private lateinit var viewModel: EmailCollectionDialogViewModel

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: MmEmailCollectionDialogFragmentBinding? = null
    private val binding: MmEmailCollectionDialogFragmentBinding
        get() = _binding!!

    override fun getTheme() = R.style.email_collection_dialog_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses and outside taps do not dismiss the dialog; it closes through onClosed or
        // the early exit in onViewCreated.
        isCancelable = false

        viewModel = ViewModelProvider(this)[EmailCollectionDialogViewModel::class.java]
        // init ignores null arguments, so on recreation the values already held by the retained
        // ViewModel stay in place.
        viewModel.init(argUiType, argConfig)
    }

    /**
     * Runs after onCreate, so viewModel is ready here; the no-title feature has to be requested
     * before the dialog's content is set.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The only reason you might override this method when using onCreateView() is to modify any dialog
        // characteristics. For example, the dialog includes a title by default, but your custom layout might not need it.
        // So here you can remove the dialog title, but you must call the superclass to get the Dialog.

        val dialog = super.onCreateDialog(savedInstanceState)

        // Remove default title
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Clear the translucent status bar for every type except pre-discount
        if (MM_EmailCollectionUiType.PRE_DISCOUNT != viewModel.uiType) {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        return dialog
    }

    /**
     * IN_APP_DIALOG fills the width but only its content's height; every other type fills the
     * whole screen.
     */
    override fun onStart() {
        super.onStart()

        // Fix full width
        dialog
            ?.window
            ?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (MM_EmailCollectionUiType.IN_APP_DIALOG == viewModel.uiType) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MmEmailCollectionDialogFragmentBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uiType = viewModel.uiType
        val config = viewModel.config
        // Without a type or config there is nothing to show, for example after a recreation that
        // has no retained ViewModel, so the dialog closes itself.
        if (null == uiType || null == config) {
            dismissAllowingStateLoss()
            return
        }

        // Paired with the unregister in onDestroyView, so registration lasts exactly as long as
        // the view.
        MM_EmailCollection.getInstance().registerEventsListener(this)

        // The view shows the keyboard itself only below API 30 (R); from R on the window does.
        val isSystemDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        binding.emailCollectionView.initialize(
            uiType = uiType,
            config = config,
            handleShowKeyboardWhenStarted = !isSystemDialog,
        )
        // Null only on first creation, so the display callback and the keyboard request run once
        // and not again after a rotation.
        if (null == savedInstanceState) {
            binding.emailCollectionView.onViewDisplayed()

            if (isSystemDialog && config.style.showKeyboardWhenStarted) {
                val window = dialog?.window
                if (null != window) {
                    // Clearing the flag on the config held by the ViewModel keeps later setups of
                    // this dialog from requesting the keyboard again.
                    config.style.showKeyboardWhenStarted = false
                    binding.emailCollectionView.showKeyboard(window)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregisters before the binding is dropped, so the shared instance keeps no reference to
        // a fragment whose view is gone.
        MM_EmailCollection.getInstance().unregisterEventsListener(this)
        _binding = null
    }

    /**
     * State loss is allowed so a close event still dismisses the dialog after the activity has
     * saved its state.
     */
    override fun onClosed() {
        dismissAllowingStateLoss()
    }

    override fun onEmailSubmitted(email: String, optedInToPersonalization: Boolean, viaDiscountOffer: Boolean) {
        // Nothing to do here.
    }

    companion object {

        fun newInstanceOnboarding(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment {
            return newInstance(MM_EmailCollectionUiType.ONBOARDING, config)
        }

        fun newInstanceInAppPopup(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment {
            return newInstance(MM_EmailCollectionUiType.IN_APP, config)
        }

        fun newInstanceInAppPopupDialog(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment {
            return newInstance(MM_EmailCollectionUiType.IN_APP_DIALOG, config)
        }

        fun newInstancePreDiscount(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment {
            return newInstance(MM_EmailCollectionUiType.PRE_DISCOUNT, config)
        }

        /**
         * Null arguments are accepted; unless the ViewModel already holds values, a null makes
         * onViewCreated dismiss the dialog.
         */
        fun newInstance(
            uiType: MM_EmailCollectionUiType?,
            config: MM_EmailCollectionConfig?,
        ): EmailCollectionDialogFragment {
            return EmailCollectionDialogFragment().apply {
                argUiType = uiType
                argConfig = config
            }
        }
    }
}
