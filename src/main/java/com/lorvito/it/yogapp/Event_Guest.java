package com.lorvito.it.yogapp;

/**
 * Event entry for a member's guest: the guest rate, and the guest's name as the entry's details.
 */
public class Event_Guest extends Event_Member {
    @Override
    protected boolean isGuest() {
        return true;
    }
}
