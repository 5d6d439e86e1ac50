// Stand-in for the provisioning library's SRP-6a client credentials (public value and evidence).
package com.espressif.provisioning.srp6a;

import java.math.BigInteger;

public final class SRP6ClientCredentials {
    public final BigInteger A;
    public final BigInteger M1;

    SRP6ClientCredentials(BigInteger a, BigInteger m1) {
        A = a;
        M1 = m1;
    }
}
