/*
 * Stand-in for the outside use-case base library (com.base.domain.interactor.usecase), which no
 * registry serves: a use case without parameters builds its Single when it is invoked.
 */
package com.base.domain.interactor.usecase;

import io.reactivex.Single;

public abstract class NoParamSingleUseCase<T> {
    public abstract Single<T> buildUseCase();

    public Single<T> invoke() {
        return buildUseCase();
    }
}
