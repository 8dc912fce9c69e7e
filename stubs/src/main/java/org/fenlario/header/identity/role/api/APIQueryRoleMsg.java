// Platform stand-in: the API message APIQueryRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APISyncCallMessage;

public class APIQueryRoleMsg extends APISyncCallMessage {
}
