/*
 * Holds a ValueListener and an int fixed at construction, and delivers the value through onValue
 * on whichever thread runs it.
 */
package nl.valraro.wmtlive.ui.camera.bonding;

public class ValueTask implements Runnable {

    private int value;
    private ValueListener target;

    public ValueTask(ValueListener target, int value) {
        this.value = value;
        this.target = target;
    }

    @Override
    public void run() {
        target.onValue(value);
    }
}
