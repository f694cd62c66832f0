/*
 * Dagger factory that constructs a new WorkDataManager on each get(), taking the WorkManager from
 * the injected provider at call time.
 */
package nl.valraro.wmtlive.data.local.work;

import androidx.work.WorkManager;

public final class WorkDataManagerFactory implements dagger.internal.Factory<WorkDataManager> {
  private final javax.inject.Provider<WorkManager> workManagerProvider;

  public WorkDataManagerFactory(javax.inject.Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public WorkDataManager get() {
    return newInstance(workManagerProvider);
  }

  /**
   * The provider is resolved on every call, so any reuse of one WorkManager depends on that
   * provider, not on this factory.
   */
  public static WorkDataManager newInstance(javax.inject.Provider<WorkManager> workManagerProvider) {
    return new WorkDataManager(workManagerProvider.get());
  }

  public static WorkDataManagerFactory create(javax.inject.Provider<WorkManager> workManagerProvider) {
    return new WorkDataManagerFactory(workManagerProvider);
  }
}
