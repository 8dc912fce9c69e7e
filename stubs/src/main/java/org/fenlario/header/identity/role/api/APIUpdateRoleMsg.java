// Platform stand-in: the API message APIUpdateRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIUpdateRoleMsg extends APIMessage {
}
