// Platform stand-in: runs before a global config is reset; throws SkipResetGlobalConfigException to keep it.
package org.fenlario.core.config;

import org.fenlario.header.identity.SessionInventory;

public interface GlobalConfigBeforeResetExtensionPoint {
    void beforeReset(SessionInventory session);
}
