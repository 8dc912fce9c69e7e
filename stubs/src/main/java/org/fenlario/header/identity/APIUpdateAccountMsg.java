// Platform stand-in: the API message APIUpdateAccountMsg.
package org.fenlario.header.identity;

import org.fenlario.header.message.APIMessage;

public class APIUpdateAccountMsg extends APIMessage {
}
