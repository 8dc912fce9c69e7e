// Platform stand-in: a virtual ID's state.
package org.fenlario.iam2.entity;

public enum State {
    Enabled,
    Disabled
}
