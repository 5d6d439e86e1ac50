// Stand-in for the provisioning library's SRP-6a parameters: hands the work to com.nimbusds:srp6a.
package com.espressif.provisioning.srp6a;

public final class SRP6CryptoParams {
    final com.nimbusds.srp6.SRP6CryptoParams params;

    private SRP6CryptoParams(com.nimbusds.srp6.SRP6CryptoParams params) {
        this.params = params;
    }

    public static SRP6CryptoParams getInstance(int bitSize, String hashAlgorithm) {
        return new SRP6CryptoParams(com.nimbusds.srp6.SRP6CryptoParams.getInstance(bitSize, hashAlgorithm));
    }
}
