package com.calnorel.ui.upgrade;

/**
 * Told when a free user reaches a Pro-only feature, so the host can open the upgrade flow.
 */
public interface IUpgradeListener {

    void callStartUpgrade();
}
