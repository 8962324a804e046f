/*
 * Receives PvpCategoryModel fetch results: a list for trees and id lookups, one category, or a
 * bare failure.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCategory;

import java.util.ArrayList;

public interface PvpCategoryModelCallback {
    public void categoryRequestSuccess(ArrayList<PvpCategory> categories);
    public void categoryRequestSuccess(PvpCategory category);
    public void categoryRequestFail();
}
