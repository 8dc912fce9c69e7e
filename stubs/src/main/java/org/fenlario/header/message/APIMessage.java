// Platform stand-in: base of every API message; the start lists the concrete ones in apiMessageClasses.
package org.fenlario.header.message;

import java.util.ArrayList;
import java.util.List;

import org.fenlario.header.identity.SessionInventory;

public abstract class APIMessage {
    public static List<Class<?>> apiMessageClasses = new ArrayList<>();

    private SessionInventory session;

    public SessionInventory getSession() {
        return session;
    }

    public void setSession(SessionInventory session) {
        this.session = session;
    }
}
