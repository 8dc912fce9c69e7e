// Platform stand-in: a global config value that can be reset to its default.
package org.fenlario.core.config;

import java.util.ArrayList;
import java.util.List;

import org.fenlario.header.identity.SessionInventory;

public class GlobalConfig {
    public static final List<GlobalConfig> all = new ArrayList<>();

    private final String name;
    private final String defaultValue;
    private String value;
    private final List<GlobalConfigBeforeResetExtensionPoint> beforeResetExtensions = new ArrayList<>();

    public GlobalConfig(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        all.add(this);
    }

    public String getName() {
        return name;
    }

    public void installBeforeResetExtension(GlobalConfigBeforeResetExtensionPoint ext) {
        beforeResetExtensions.add(ext);
    }

    /**
     * Throws SkipResetGlobalConfigException when an extension keeps the value.
     */
    public void resetValue(SessionInventory session) {
        beforeResetExtensions.forEach(ext -> ext.beforeReset(session));
        value = defaultValue;
    }
}
