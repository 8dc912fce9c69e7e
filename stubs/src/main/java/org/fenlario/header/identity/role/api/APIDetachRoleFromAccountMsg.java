// Platform stand-in: the API message APIDetachRoleFromAccountMsg.
package org.fenlario.header.identity.role.api;

import org.fenlario.header.message.APIMessage;

public class APIDetachRoleFromAccountMsg extends APIMessage {
}
