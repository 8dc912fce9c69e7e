// Platform stand-in: who defined an attribute.
package org.fenlario.iam2.entity;

public enum AttributeType {
    System,
    Customized
}
