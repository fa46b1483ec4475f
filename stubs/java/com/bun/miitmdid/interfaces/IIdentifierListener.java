// Stand-in for MSA OAID's IIdentifierListener (the SDK is served by no registry).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
