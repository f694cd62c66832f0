/*
 * Exposes the SharedPreferences-backed repository as the PrefsStore interface, returning the given
 * instance unchanged after a null check.
 */
package nl.valraro.wmtlive.data.preferences;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Preferences saved in the StorageRepository
 */
public final class StorageModule {

    public PrefsStore provideStorageRepository(@NonNull SharedPreferencesRepository repository) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");

        return repository;
    }
}
