/*
 * Callback interface, kept from code shrinking, for protecting a descriptor and resolving a string
 * from protocol, source, target and uid.
 */
package com.mivario.clash.core;

import androidx.annotation.Keep;

import java.net.URISyntaxException;
import java.net.UnknownHostException;

@Keep
public interface TunInterface {
    void protect(int fd);

    String resolverProcess(int protocol, String source, String target, int uid) throws URISyntaxException, UnknownHostException;
}
