/*
 * Stand-in for the outside use-case base library (com.base.domain.interactor.usecase), which no
 * registry serves: a use case builds its Completable from its parameters when it is invoked.
 */
package com.base.domain.interactor.usecase;

import io.reactivex.Completable;

public abstract class CompletableUseCase<P> {
    public abstract Completable buildUseCase(P params);

    public Completable invoke(P params) {
        return buildUseCase(params);
    }
}
