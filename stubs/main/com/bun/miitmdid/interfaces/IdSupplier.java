// Stand-in for the OAID SDK's id supplier (see com.bun.miitmdid.core.MdidSdkHelper).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
