/*
 * Callback that receives the position and plan that gained focus in the plan list.
 */
package com.evdevia.bamboomobileui.view.adapter;

import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;

public interface PackageItemSelectedListener {
    void onItemSelected(int position, BambooSubscriptionPlan plan);
}
