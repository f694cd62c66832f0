/*
 * A Single source that completes at once with a WorkManager failure result; the upload worker uses
 * it when the input video file is missing.
 */
package nl.valraro.wmtlive.data.worker;

import androidx.work.ListenableWorker;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

final class FailureEmitter implements SingleOnSubscribe<ListenableWorker.Result> {

	public static final FailureEmitter INSTANCE = new FailureEmitter();

	@Override
	public final void subscribe(SingleEmitter<ListenableWorker.Result> it) {

		it.onSuccess(ListenableWorker.Result.failure());
	}

}
