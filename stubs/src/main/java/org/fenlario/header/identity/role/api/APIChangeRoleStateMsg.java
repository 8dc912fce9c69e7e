// Platform stand-in: the API message APIChangeRoleStateMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIChangeRoleStateMsg extends APIMessage {
}
