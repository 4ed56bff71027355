package com.sylerel.medical.app.events;

/**
 * Posted sticky when a purchase went through; the screens restart the app on it.
 */
public class EmptyEvent {
}
