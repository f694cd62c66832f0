package nl.valraro.wmtlive.app;

import nl.valraro.wmtlive.di.component.AppComponent;

/**
 * Adds nothing to AppComponent. It is the type DaggerInjectComponent.Builder.build returns, which
 * InjectApp takes as AppComponent.
 */
public interface InjectComponent extends AppComponent {
}
