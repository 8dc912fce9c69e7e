// Platform stand-in: the API message APICreateRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APICreateRoleMsg extends APIMessage {
}
