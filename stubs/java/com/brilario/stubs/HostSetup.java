// Sets up the stand-in Android host before every Robolectric environment (tests and the launcher), again for
// each sandbox class loader, before the Application is created: installs the Android Keystore stand-in and
// starts the palm-vein SDK afresh, as a new app process would.
package com.brilario.stubs;

import java.security.Security;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class HostSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        PalmScannerStandIn.reset();
    }
}
