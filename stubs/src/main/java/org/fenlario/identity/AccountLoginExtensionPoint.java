// Platform stand-in: finds who logs in; null when it is not this extension's user.
package org.fenlario.identity;

public interface AccountLoginExtensionPoint {
    AccountLoginStruct getLoginEntry(String name, String password, String type);

    AccountLoginStruct getLoginEntryByName(String name, String accountType);
}
