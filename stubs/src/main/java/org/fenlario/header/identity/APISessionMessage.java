// Platform stand-in: base of the API messages that open a session.
package org.fenlario.header.identity;

import org.fenlario.header.message.APIMessage;

public abstract class APISessionMessage extends APIMessage {
}
