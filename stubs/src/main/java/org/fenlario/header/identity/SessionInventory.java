// Platform stand-in: the session an API call is made under.
package org.fenlario.header.identity;

public class SessionInventory {
    private final String uuid;
    private final String accountUuid;
    private final String userUuid;

    public SessionInventory(String uuid, String accountUuid, String userUuid) {
        this.uuid = uuid;
        this.accountUuid = accountUuid;
        this.userUuid = userUuid;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }
}
