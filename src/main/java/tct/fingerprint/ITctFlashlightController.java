/*
 * Declares a flashlight controller that reports and toggles torch state and notifies registered
 * listeners of availability, on/off and error changes.
 */
package tct.fingerprint;

interface ITctFlashlightController {

    boolean hasFlashlight();
    boolean isEnabled();
    void setFlashlight(boolean enabled);
    boolean isAvailable();                                                  

	void addCallback(FlashlightListener listener);
	void removeCallback(FlashlightListener listener);

    public static interface FlashlightListener {
		void onFlashlightAvailabilityChanged(boolean available);
		void onFlashlightChanged(boolean enabled);
		void onFlashlightError(); 
    }

}
