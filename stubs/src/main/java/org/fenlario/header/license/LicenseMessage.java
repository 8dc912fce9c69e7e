// Platform stand-in: marks the licence API messages.
package org.fenlario.header.license;

public interface LicenseMessage {
}
