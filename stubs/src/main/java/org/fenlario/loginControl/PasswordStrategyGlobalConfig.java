// Platform stand-in: the password strategy global configs.
package org.fenlario.loginControl;

import org.fenlario.core.config.GlobalConfig;

public class PasswordStrategyGlobalConfig {
    public static GlobalConfig ENABLE_FORCE_CHANGE_PASSWORD_PERIOD = new GlobalConfig("loginControl.enableForceChangePasswordPeriod", "false");
    public static GlobalConfig FORCE_CHANGE_PASSWORD_PERIOD = new GlobalConfig("loginControl.forceChangePasswordPeriod", "90");
    public static GlobalConfig ENABLE_HISTORICAL_PASSWORD_COMPARE = new GlobalConfig("loginControl.enableHistoricalPasswordCompare", "false");
    public static GlobalConfig HISTORICAL_PASSWORD_NUM = new GlobalConfig("loginControl.historicalPasswordNum", "5");
    public static GlobalConfig ENABLE_LOCK_LOGIN_ATTEMPTS_MAXIMUM = new GlobalConfig("loginControl.enableLockLoginAttemptsMaximum", "false");
    public static GlobalConfig LOCK_LOGIN_ATTEMPTS_MAXIMUM = new GlobalConfig("loginControl.lockLoginAttemptsMaximum", "5");
    public static GlobalConfig LOCK_LOGIN_PERIOD = new GlobalConfig("loginControl.lockLoginPeriod", "30");
    public static GlobalConfig PASSWORD_STRENGTH_CHECK_CONFIG = new GlobalConfig("loginControl.passwordStrengthCheckConfig", "");
}
