/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JSSE provider class of old JDKs, which
 * JDK 9 and later lack: a provider named SunJSSE with no services of its own. Registering it
 * changes nothing, since the JDK's own SunJSSE provider is already installed under that name.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

  private static final long serialVersionUID = 1L;

  public Provider() {
    super("SunJSSE", 1.0, "Stand-in for the old JSSE provider class; TLS is the JDK's SunJSSE");
  }
}
