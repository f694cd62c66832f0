/*
 * Holds one lazily created shared instance, made on the first getInstance call.
 */
package nl.valraro.wmtlive.ui.camera.frame;

public class DavConfig {

	private static DavConfig instance;
	
	public static DavConfig getInstance() {
		if(instance == null) {
			instance = new DavConfig();
		}
		return instance;
	}
		
}
