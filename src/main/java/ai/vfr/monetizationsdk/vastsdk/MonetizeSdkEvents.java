package ai.vfr.monetizationsdk.vastsdk;

/**
 * Listener of VastManager: told once the config has loaded active and the player and parser are
 * set up.
 */
public interface MonetizeSdkEvents {
    void onSdkInitialized();
}
