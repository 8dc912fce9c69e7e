// Platform stand-in: the API message APIAttachRoleToAccountMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIAttachRoleToAccountMsg extends APIMessage {
}
