/*
 * Holds the fixed title and the two icon values that a FlycoTabLayout reads through
 * CustomTabEntity. The constructor sets all three, and there are no setters, so a tab's text and
 * icons never change after it is built.
 */
package com.fenrorex.app51zxw.android.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A tab of a FlycoTabLayout: its title and its selected and unselected icons.
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
