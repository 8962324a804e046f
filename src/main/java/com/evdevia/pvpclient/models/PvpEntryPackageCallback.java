package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpPackage;

import java.util.List;

/**
 * Result of PvpEntryModel.getPackage: one package, or (with a null first argument) the list of an
 * entry's packages.
 */
public interface PvpEntryPackageCallback {
    void entryPackageRequestSuccess(PvpPackage entryPackage, List<PvpPackage>... packages);

    void entryPackageRequestFail();
}
