package com.sylerel.medical.app.events;

/**
 * Sets the toolbar title: selection is the shown item's name, empty for a list.
 */
public class SelectionEvent {
    public boolean active;
    public String selection;
}
