// Platform stand-in: the API message APIDeleteRoleMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIDeleteRoleMsg extends APIMessage {
}
