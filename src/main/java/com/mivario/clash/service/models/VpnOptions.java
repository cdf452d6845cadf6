package com.mivario.clash.service.models;

/**
 * The options a start carries; ServiceOperations records them and keeps them in the app's files as
 * JSON. No caller reads a single option here, so it declares none.
 */
public final class VpnOptions {
}
