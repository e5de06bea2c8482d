/*
 * An empty class with no members, which NativeBridge extends.
 */
package com.solsatra.wamp;

public class Base
{
}
