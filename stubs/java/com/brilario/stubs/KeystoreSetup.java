// Installs the Android Keystore stand-in before every Robolectric environment (tests and the launcher),
// again for each sandbox class loader, before the Application creates PreferencesManager.
package com.brilario.stubs;

import java.security.Security;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class KeystoreSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
