// Platform stand-in: the API message APIUpdateGlobalConfigMsg.
package org.fenlario.core.config;

import org.fenlario.header.message.APIMessage;

public class APIUpdateGlobalConfigMsg extends APIMessage {
}
