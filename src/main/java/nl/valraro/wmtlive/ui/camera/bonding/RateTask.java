package nl.valraro.wmtlive.ui.camera.bonding;

/**
 * Wraps one value so it can be handed to a Runnable queue and delivered later to the target.
 */
public class RateTask implements Runnable {

    private int value;
    private ValueListener target;

    public RateTask(ValueListener target, int value) {
        this.value = value;
        this.target = target;
    }

    @Override
    public void run() {
        target.onValue(value);
    }
}
