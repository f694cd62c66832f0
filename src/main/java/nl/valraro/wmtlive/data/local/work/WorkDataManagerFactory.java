package nl.valraro.wmtlive.data.local.work;

import androidx.work.o;

/**
 * Creates a new WorkDataManager on each get(). The scheduler is taken from the provider at that
 * moment.
 */
public final class WorkDataManagerFactory implements a.a.b_2<WorkDataManager> {
  private final javax.a.a_2<o> workManagerProvider;

  public WorkDataManagerFactory(javax.a.a_2<o> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public WorkDataManager get() {
    return newInstance(workManagerProvider);
  }

  public static WorkDataManager newInstance(javax.a.a_2<o> workManagerProvider) {
    return new WorkDataManager(workManagerProvider.get());
  }

  public static WorkDataManagerFactory create(javax.a.a_2<o> workManagerProvider) {
    return new WorkDataManagerFactory(workManagerProvider);
  }
}
