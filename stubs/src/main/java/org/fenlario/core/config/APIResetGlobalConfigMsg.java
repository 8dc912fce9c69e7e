// Platform stand-in: the API message APIResetGlobalConfigMsg.
package org.fenlario.core.config;

import org.fenlario.header.message.APIMessage;

public class APIResetGlobalConfigMsg extends APIMessage {
}
