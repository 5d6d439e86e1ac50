// Stand-in for the provisioning library's SRP-6a byte helpers: hands the work to com.nimbusds:srp6a.
package com.espressif.provisioning.srp6a;

import java.math.BigInteger;

public final class BigIntegerUtils {
    private BigIntegerUtils() {}

    public static byte[] bigIntegerToBytes(BigInteger value) {
        return com.nimbusds.srp6.BigIntegerUtils.bigIntegerToBytes(value);
    }
}
