// Platform stand-in: thrown by a before-reset extension to keep a global config as it is.
package org.fenlario.core.config;

public class SkipResetGlobalConfigException extends RuntimeException {
}
