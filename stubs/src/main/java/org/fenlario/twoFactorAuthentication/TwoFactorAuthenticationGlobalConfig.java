// Platform stand-in: the two-factor authentication global configs.
package org.fenlario.twoFactorAuthentication;

import org.fenlario.core.config.GlobalConfig;

public class TwoFactorAuthenticationGlobalConfig {
    public static GlobalConfig ENABLE_TWOFA_ATUH = new GlobalConfig("twoFactorAuthentication.enable", "false");
}
