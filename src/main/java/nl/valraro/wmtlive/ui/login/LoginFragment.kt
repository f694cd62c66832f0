/*
 * Shows the login form, passes the entered credentials to LoginViewModel and reacts to the states
 * it emits. onStart subscribes to the state stream, requests server info and wires both buttons.
 * onStop removes the progress dialog and clears the subscription, so each started period has a
 * single observer. Loading shows the dialog, Success opens CameraActivity, Invalid marks the
 * fields that need input, and Unauthorized shows a toast.
 */
package nl.valraro.wmtlive.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import nl.valraro.wmtlive.R
import nl.valraro.wmtlive.R.id as Id
import nl.valraro.wmtlive.R.layout as Layout
import nl.valraro.wmtlive.di.component.AppComponentHolder
import nl.valraro.wmtlive.ui.ProgressDialogFragment
import nl.valraro.wmtlive.ui.camera.CameraActivity

class LoginFragment : Fragment() {

    /**
     * Created on the first Loading state and then kept, so later Loading states show the same
     * instance again.
     */
    private var loginDialog : ProgressDialogFragment? = null

    private val viewModel: LoginViewModel by lazy {
        val component = AppComponentHolder.INSTANCE.appComponent
        // The factory ignores the requested class and returns component.mainComponent cast to T,
        // so that object must be a LoginViewModel. Because the property is lazy, the lookup first
        // runs in onStart.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>) = component.mainComponent as T
        }).get(LoginViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    /**
     * Shows toast message with timeout
     */
    private fun showToast(message: String) {
        // A message means the login attempt has ended, so the progress dialog is removed before
        // the toast appears.
        dismissLoginDialog()
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows field error icon
     * @param field input field to mark as required
     */
    private fun showFieldError(field: InputField) {
        when (field) {
            InputField.USERNAME -> {
                val inputField = view?.findViewById<EditText>(Id.username_text_input)
                inputField?.error = getString(R.string.required)
            }
            InputField.PASSWORD -> {
                val inputField: EditText? = view?.findViewById(Id.password_text_input)
                inputField?.error = getString(R.string.required)
            }
        }
    }

    /**
     * Handles states from LoginViewModel
     */
    private fun onStateChange(state: LoginState) {
        when (state) {
            is LoginState.Loading -> {
                showLoginDialog()
            }
            is LoginState.Success -> {
                openCamera()
            }
            is LoginState.Error.Invalid -> {
                // Invalid can list both fields, and each listed field gets its own required
                // marker.
                state.errors.forEach {
                    showFieldError(it)
                }
            }
            is LoginState.Error.Unauthorized -> {
                showToast(state.message)
            }
        }
    }

    /**
     * Opens camera activity
     */
    private fun openCamera() {
        dismissLoginDialog()
        val nextIntent = CameraActivity.newIntent(requireContext())
        startActivity(nextIntent)
        // Finishing the host activity takes the login screen off the back stack once the camera is
        // open.
        requireActivity().finish()
    }

    /**
     * Shows the progress dialog while logging in
     */
    private fun showLoginDialog(){
        if(loginDialog==null) {
            loginDialog = ProgressDialogFragment.newInstance("Logging In")
            loginDialog?.setTargetFragment(this,21)
        }
        loginDialog?.let {
            // showNow commits immediately, so dismissLoginDialog can find the dialog by this tag
            // right away.
            it.showNow(
                requireActivity().supportFragmentManager,
                "LoginFragment.DIALOG_DISPLAYED"
            )
        }
    }

    /**
     * Removes the progress dialog if it is displayed
     */
    private fun dismissLoginDialog(){
        val ft = fragmentManager?.beginTransaction()
        // The transaction is committed only when a fragment with the tag exists. Allowing state
        // loss lets this run from onStop, which may come after state has been saved.
        fragmentManager?.findFragmentByTag("LoginFragment.DIALOG_DISPLAYED")?.let {

            ft?.remove(it)
            ft?.commitAllowingStateLoss()
        }
    }

    /**
     * Fills test credentials to input fields for quick sign-in
     */
    private fun fillTestCredentials() {
        // Markers from an earlier failed attempt would stay on fields that are now filled, so they
        // are cleared first.
        clearErrors()
        val usernameInputField = view?.findViewById<EditText>(Id.username_text_input)
        usernameInputField?.setText("demo_user")
        val passwordInputField = view?.findViewById<EditText>(Id.password_text_input)
        passwordInputField?.setText("PASSWORD_PLACEHOLDER")
    }

    /**
     * Clears error icons
     */
    private fun clearErrors() {
        val usernameInputField = view?.findViewById<EditText>(Id.username_text_input)
        usernameInputField?.error = null
        val passwordInputField = view?.findViewById<EditText>(Id.password_text_input)
        passwordInputField?.error = null
    }

    /**
     * hides soft keyboard
     */
    private fun hideKeyboard() {
        val activity = requireActivity()
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            (activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    /**
     * Return root view
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lifecycle callbacks for observables
     */
    override fun onStart() {
        super.onStart()
        // Subscribing here and clearing in onStop means repeated starts never leave two observers
        // calling onStateChange.
        viewModel.observeLoginState(this::onStateChange).addTo(disposables)

        viewModel.fetchServerInfo()

        // Listeners are set again on every start. Each call replaces the earlier listener, so a
        // single click never triggers two logins.
        view?.findViewById<Button>(Id.login_button)?.setOnClickListener {
            hideKeyboard()
            val username =
                view?.findViewById<EditText>(Id.username_text_input)?.text.toString()
            val password =
                view?.findViewById<EditText>(Id.password_text_input)?.text.toString()
            viewModel.login(username, password)
        }
        view?.findViewById<Button>(Id.anonymous_login_button)?.setOnClickListener {
            this.fillTestCredentials()
        }

    }

    /**
     * Disposes observables
     */
    override fun onStop() {
        // The dialog is removed before the subscription ends, because once cleared no state would
        // arrive to dismiss it.
        dismissLoginDialog()
        disposables.clear()
        super.onStop()
    }

    /**
     * The fields an Invalid state can report. showFieldError maps each one to its EditText.
     */
    enum class InputField {
        USERNAME,
        PASSWORD
    }
    companion object {

        /**
         * Creates instance of LoginFragment
         */
        fun createInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
