package nl.valraro.wmtlive.ui.camera.frame;

public class SharedInstance {

	private static SharedInstance instance;
	
	/**
	 * Created on the first call and reused for every call after it.
	 */
	public static SharedInstance getInstance() {
		if(instance == null) {
			instance = new SharedInstance();
		}
		return instance;
	}
		
}
