/*
 * Models the states a login attempt reports: Loading, Success, and two kinds of Error,
 * Unauthorized with a message and Invalid with the input fields that failed checks. Each level has
 * a private constructor and a public one taking a DefaultConstructorMarker, which the nested
 * classes call with null. Success and Loading are single shared instances, while the two error
 * classes compare and hash by their payload.
 */
package nl.valraro.wmtlive.ui.login;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public abstract class LoginState {
    private LoginState() {

    }

    public LoginState(DefaultConstructorMarker constructorMarker) {
        this();
    }

    public static final class Success extends LoginState {
        /**
         * Shared instance; the constructor is private, so every Success is this object and
         * identity comparison works.
         */
        public static final LoginState.Success INSTANCE;

        private Success() {
            super(null);
        }

        static {
            INSTANCE = new LoginState.Success();
        }
    }

    public static final class Loading extends LoginState {
        public static final LoginState.Loading INSTANCE;

        private Loading() {
            super(null);
        }

        static {
            INSTANCE = new LoginState.Loading();
        }
    }

    public abstract static class Error extends LoginState {
        private Error() {
            super(null);
        }

        public Error(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public static final class Unauthorized extends LoginState.Error {
            /**
             * Text shown for the refusal, either the server's message or the failed request's
             * error text.
             */
            private final String message;

            public final String getMessage() {
                return this.message;
            }

            public Unauthorized(String message) {
                super(null);
                Intrinsics.checkParameterIsNotNull(message, "message");
                this.message = message;
            }

            public String toString() {
                return "Unauthorized(message=" + this.message + ")";
            }

            public int hashCode() {
                String message = this.message;
                return message != null?message.hashCode():0;
            }

            public boolean equals(Object other) {
                LoginState.Error.Unauthorized state;
                if(this != other) {
                    if(other instanceof LoginState.Error.Unauthorized) {
                        state = (LoginState.Error.Unauthorized)other;
                        // Two Unauthorized states are equal when their messages are equal, so
                        // repeated refusals with the same text compare equal.
                        return Intrinsics.areEqual(this.message, state.message);
                    }

                    return false;
                } else {
                    return true;
                }
            }
        }

        public static final class Invalid extends LoginState.Error {
            /**
             * Holds the caller's list itself, not a copy, so later changes to that list show
             * through getErrors, equals and hashCode.
             */
            private final ArrayList<LoginFragment.InputField> errors;

            public final ArrayList<LoginFragment.InputField> getErrors() {
                return this.errors;
            }

            public Invalid(ArrayList<LoginFragment.InputField> errors) {
                super(null);
                Intrinsics.checkParameterIsNotNull(errors, "errors");
                this.errors = errors;
            }

            public boolean equals(Object other) {
                LoginState.Error.Invalid state;
                if(this != other) {
                    if(other instanceof LoginState.Error.Invalid) {
                        state = (LoginState.Error.Invalid)other;
                        // List equality depends on order: login adds USERNAME before PASSWORD, so
                        // two empty fields give [USERNAME, PASSWORD].
                        return Intrinsics.areEqual(this.errors, state.errors);
                    }

                    return false;
                } else {
                    return true;
                }
            }

            public int hashCode() {
                ArrayList errors = this.errors;
                return errors != null?errors.hashCode():0;
            }

            public String toString() {
                return "Invalid(errors=" + this.errors + ")";
            }
        }
    }
}
