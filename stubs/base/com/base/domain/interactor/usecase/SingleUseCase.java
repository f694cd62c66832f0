/*
 * Stand-in for the outside use-case base library (com.base.domain.interactor.usecase), which no
 * registry serves: a use case builds its Single from its parameters when it is invoked.
 */
package com.base.domain.interactor.usecase;

import io.reactivex.Single;

public abstract class SingleUseCase<T, P> {
    public abstract Single<T> buildUseCase(P params);

    public Single<T> invoke(P params) {
        return buildUseCase(params);
    }
}
