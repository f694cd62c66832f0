/*
 * Shows a spinner dialog with a text message, built through newInstance so the message survives in
 * the fragment arguments. newInstance stores the message under a fixed key, onCreate reads it back
 * into the message field, and onCreateDialog builds an indeterminate ProgressDialog from it.
 * onDestroyView empties the view cache.
 */
package nl.valraro.wmtlive.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ProgressDialogFragment extends DialogFragment {
    private HashMap viewCache;
    /**
     * Stays empty when the fragment is created without arguments.
     */
    private String message = "";

    private static final String TAG;
    public static final ProgressDialogFragment.Companion Companion = new ProgressDialogFragment.Companion(null);

    public static ProgressDialogFragment newInstance(String message) {
        return Companion.newInstance(message);
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        if(this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            if(arguments == null) {
                Intrinsics.throwNpe();
            }

            String argumentMessage = arguments.getString("ProgressDialogFragment.KEY_MESSAGE");
            // Throws if arguments exist but hold no message under the key, so arguments must come
            // from newInstance or carry that key.
            Intrinsics.checkExpressionValueIsNotNull(argumentMessage, "arguments!!.getString(KEY_MESSAGE)");
            this.message = argumentMessage;
        }

    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's own theme, so a style set through setStyle reaches the dialog.
        ProgressDialog dialog = new ProgressDialog(this.requireContext(), this.getTheme());
        dialog.setMessage(this.message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // With indeterminate set, the spinner shows no progress value.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    static {
        // TAG holds the class's canonical name; the check throws during class loading if that name
        // is null.
        String canonicalName = ProgressDialogFragment.class.getCanonicalName();
        Intrinsics.checkExpressionValueIsNotNull(canonicalName, "ProgressDialogFragment::class.java.canonicalName");
        TAG = canonicalName;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

   public final ProgressDialogFragment newInstance(String message) {
            // Rejects a null message at once, so a missing message never reaches the arguments.
            Intrinsics.checkParameterIsNotNull(message, "message");
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("ProgressDialogFragment.KEY_MESSAGE", message);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
