package com.draletro.core.datacenter.entity;

/**
 * The virtual pad that a direct scan-code session asks for: its id and certificate.
 */
public class ScanCodeEntity {
    /**
     * Only getters exist, so these fields are filled without any setter calls.
     */
    private String vPadId;
    private String vPadCert;

    public String getvPadId() {
        return vPadId;
    }

    public String getvPadCert() {
        return vPadCert;
    }
}
