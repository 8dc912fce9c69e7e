// Platform stand-in: the API message APISetImageSecurityLevelMsg.
package org.fenlario.header.image;

import org.fenlario.header.message.APIMessage;

public class APISetImageSecurityLevelMsg extends APIMessage {
}
