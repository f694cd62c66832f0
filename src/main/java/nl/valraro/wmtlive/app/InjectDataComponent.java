package nl.valraro.wmtlive.app;

import nl.valraro.wmtlive.data.component.DataComponent;

/**
 * Adds nothing to DataComponent. DaggerInjectDataComponent.Builder.build returns it, and InjectApp
 * takes it as DataComponent.
 */
public interface InjectDataComponent extends DataComponent {

}
